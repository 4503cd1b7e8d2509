package com.renvovel.graceconsultant.player.library.internal;

import android.view.View;

/**
 * Defines a class whose empty view can be set both through setEmptyView(View) and through an
 * internal setter.
 */
public interface EmptyViewMethodAccessor {
    /**
     * Internal counterpart of setEmptyView; each implementation decides how the two differ.
     */
    void setEmptyViewInternal(View emptyView);
    void setEmptyView(View emptyView);

}

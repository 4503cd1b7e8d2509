/*
 * Declares setters for a loading layout's pull, release, refreshing and last-updated labels, its
 * text typeface and its loading drawable.
 */
package com.renvovel.graceconsultant.player.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLable);

	void setReleaseLabel(CharSequence releaseLabel);

	void setLastUpdatedLabel(CharSequence label);

	void setTextTypeface(Typeface tf);

	void setLoadingDrawable(Drawable drawable);
}

package com.renvovel.graceconsultant.player.timepicker;

/**
 * Single callback that receives an untyped Object when dismissal is reported.
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}

package com.renvovel.graceconsultant.player.timepicker;

/**
 * Single callback that reports a selected wheel item by its index.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

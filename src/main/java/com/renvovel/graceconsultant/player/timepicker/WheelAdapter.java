package com.renvovel.graceconsultant.player.timepicker;

/**
 * Indexed item source for a wheel: lookup by index, count and reverse index search.
 */
public interface WheelAdapter<T> {
    T getItem(int index);
    int getItemsCount();
    int indexOf(T o);
}

package com.renvovel.graceconsultant.player.timepicker;

/**
 * Supplies the text a picker row shows for one data item.
 */
public interface IPickerViewData {

    /**
     * @return 选择器中显示的文字
     */
    String getPickerViewText();
}

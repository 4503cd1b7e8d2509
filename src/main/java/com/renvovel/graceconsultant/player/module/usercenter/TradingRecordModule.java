/*
 * Response wrapper adding a TradingRecordPageCount payload, held in data, to the HttpCommonModule
 * base; data stays null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class TradingRecordModule extends HttpCommonModule {
    private TradingRecordPageCount data;

    public TradingRecordPageCount getData() {
        return data;
    }

    public void setData(TradingRecordPageCount data) {
        this.data = data;
    }
}

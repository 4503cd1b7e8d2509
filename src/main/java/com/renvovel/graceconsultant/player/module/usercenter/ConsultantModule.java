/*
 * Response wrapper adding a ConsultantRecordPageCount payload, held in data, to the
 * HttpCommonModule base; data stays null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class ConsultantModule extends HttpCommonModule {

    private ConsultantRecordPageCount data;

    public ConsultantRecordPageCount getData() {
        return data;
    }

    public void setData(ConsultantRecordPageCount data) {
        this.data = data;
    }
}

/*
 * Response wrapper adding a CounselorStatusInfo payload, held in data, to the HttpCommonModule
 * base; data stays null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class CounselorStatusModule extends HttpCommonModule {
    private CounselorStatusInfo data;

    public CounselorStatusInfo getData() {
        return data;
    }

    public void setData(CounselorStatusInfo data) {
        this.data = data;
    }
}

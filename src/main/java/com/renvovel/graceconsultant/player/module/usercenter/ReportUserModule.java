/*
 * Response wrapper adding a ReportUserInfo payload, held in data, to the HttpCommonModule base;
 * data is null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class ReportUserModule extends HttpCommonModule {
    private ReportUserInfo data;

    public ReportUserInfo getData() {
        return data;
    }

    public void setData(ReportUserInfo data) {
        this.data = data;
    }
}

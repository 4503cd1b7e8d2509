package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

/**
 * Pairs the common response fields inherited from HttpCommonModule with a ViewReportInfo payload
 * held in data, null until set.
 */
public class ViewReportModule extends HttpCommonModule {

    private ViewReportInfo data;

    public ViewReportInfo getData() {
        return data;
    }

    public void setData(ViewReportInfo data) {
        this.data = data;
    }
}

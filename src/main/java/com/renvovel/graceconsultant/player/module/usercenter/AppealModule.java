/*
 * Response wrapper adding an AppealPageCount payload, held in data, to the HttpCommonModule base;
 * data is null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class AppealModule extends HttpCommonModule {

    private AppealPageCount data;

    public AppealPageCount getData() {
        return data;
    }

    public void setData(AppealPageCount data) {
        this.data = data;
    }

}

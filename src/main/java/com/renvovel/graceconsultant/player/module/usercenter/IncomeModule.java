/*
 * Response wrapper adding an IncomeInfo payload, held in data, to the HttpCommonModule base; data
 * is null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class IncomeModule extends HttpCommonModule {
    private IncomeInfo data;

    public IncomeInfo getData() {
        return data;
    }

    public void setData(IncomeInfo data) {
        this.data = data;
    }
}

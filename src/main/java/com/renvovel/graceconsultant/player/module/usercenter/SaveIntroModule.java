/*
 * Response wrapper adding a SaveIntrosInfo payload, held in data, to the HttpCommonModule base;
 * data is null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class SaveIntroModule extends HttpCommonModule {
    private SaveIntrosInfo data;

    public SaveIntrosInfo getData() {
        return data;
    }

    public void setData(SaveIntrosInfo data) {
        this.data = data;
    }


}

/*
 * Response wrapper adding an AddLiveInfo payload, held in data, to the HttpCommonModule base; data
 * is null until set.
 */
package com.renvovel.graceconsultant.player.module.live;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class AddLiveModule extends HttpCommonModule {
    private AddLiveInfo data;

    public AddLiveInfo getData() {
        return data;
    }

    public void setData(AddLiveInfo data) {
        this.data = data;
    }
}

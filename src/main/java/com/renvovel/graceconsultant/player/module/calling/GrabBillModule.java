/*
 * Response wrapper adding a GrabBillInfo payload, held in data, to the HttpCommonModule base; data
 * is null until set.
 */
package com.renvovel.graceconsultant.player.module.calling;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class GrabBillModule extends HttpCommonModule {
    private GrabBillInfo data;

    public GrabBillInfo getData() {
        return data;
    }

    public void setData(GrabBillInfo data) {
        this.data = data;
    }
}

/*
 * Response wrapper adding a CheckTokenInfo payload, held in data, to the HttpCommonModule base.
 */
package com.renvovel.graceconsultant.player.module;

public class CheckTokenModule extends HttpCommonModule {

    private CheckTokenInfo data;

    public CheckTokenInfo getData() {
        return data;
    }

    public void setData(CheckTokenInfo data) {
        this.data = data;
    }
}

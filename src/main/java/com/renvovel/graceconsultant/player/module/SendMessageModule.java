/*
 * Response wrapper adding a SendMessageInfo payload, held in data, to the HttpCommonModule base.
 */
package com.renvovel.graceconsultant.player.module;

public class SendMessageModule extends HttpCommonModule {
    private SendMessageInfo data;

    public SendMessageInfo getData() {
        return data;
    }

    public void setData(SendMessageInfo data) {
        this.data = data;
    }
}

/*
 * Response wrapper adding a MessageInfoPageCount payload, held in data, to the HttpCommonModule
 * base; data is null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class MessageModule extends HttpCommonModule {
    private MessageInfoPageCount data;

    public MessageInfoPageCount getData() {
        return data;
    }

    public void setData(MessageInfoPageCount data) {
        this.data = data;
    }
}

/*
 * Response wrapper adding a ChatInfoList payload, held in data, to the HttpCommonModule base.
 */
package com.renvovel.graceconsultant.player.module;

public class ChatInfoMoudle extends HttpCommonModule {
    private ChatInfoList data;

    public ChatInfoList getData() {
        return data;
    }

    public void setData(ChatInfoList data) {
        this.data = data;
    }
}

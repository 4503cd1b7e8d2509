package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

/**
 * VOIP 信息
 */
public class VoipInfoModule extends HttpCommonModule {

    /**
     * VOIP info payload carried by this model, null until set.
     */
    private VoipInfo data;

    public VoipInfo getData() {
        return data;
    }

    public void setData(VoipInfo data) {
        this.data = data;
    }
}

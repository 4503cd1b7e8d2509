/*
 * Pairs the common response fields inherited from HttpCommonModule with a user profile payload,
 * UserImformationInfoNew, held in data.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

/**
 * 个人信息model
 */
public class UserModule extends HttpCommonModule {

    private UserImformationInfoNew data;

    public UserImformationInfoNew getData() {
        return data;
    }

    public void setData(UserImformationInfoNew data) {
        this.data = data;
    }
}

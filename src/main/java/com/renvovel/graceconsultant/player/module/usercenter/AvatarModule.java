package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

import java.util.List;

/**
 * The preset avatars: image paths without host.
 */
public class AvatarModule extends HttpCommonModule {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}

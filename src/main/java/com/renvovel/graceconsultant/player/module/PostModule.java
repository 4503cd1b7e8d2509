package com.renvovel.graceconsultant.player.module;

/**
 * A reply whose data is a plain value, "1" when the action was done.
 */
public class PostModule extends HttpCommonModule {

    private String data;

    public String getData() {
        return data;
    }
}

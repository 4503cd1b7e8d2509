package com.renvovel.graceconsultant.player.module;

/**
 * The envelope of every backend reply: code 0 means success, msg is the text shown otherwise.
 */
public class HttpCommonModule {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

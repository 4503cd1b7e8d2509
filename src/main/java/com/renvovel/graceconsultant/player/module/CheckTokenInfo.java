/*
 * Holds six String fields with only getters. Nothing in the class assigns them, so each getter
 * returns null until something else fills the field.
 */
package com.renvovel.graceconsultant.player.module;

public class CheckTokenInfo {

    private String type;
    private String token;
    private String is_cert;
    private String check;
    private String step;
    private String sex;

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public String getIs_cert() {
        return is_cert;
    }

    public String getCheck() {
        return check;
    }

    public String getStep() {
        return step;
    }

    public String getSex() {
        return sex;
    }
}

/*
 * Holds two strings, combination_name and realname, as the payload that SaveIntroModule carries in
 * its data field. Both stay null until their setters are called.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

public class SaveIntrosInfo {

    private String combination_name;
    private String realname;

    public String getCombination_name() {
        return combination_name;
    }

    public void setCombination_name(String combination_name) {
        this.combination_name = combination_name;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}

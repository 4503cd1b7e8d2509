package com.renvovel.graceconsultant.player.module.calling;

/**
 * The user whose request was grabbed; nickname is null when the grab did not succeed.
 */
public class GrabBillInfo {

    private String nickname;
    private String avatar;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}

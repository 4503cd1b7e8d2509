package com.renvovel.graceconsultant.player.module.live;

/**
 * The created live: the RTMP push address, the chat group and its login, and the live id.
 */
public class AddLiveInfo {

    private String rtmp;
    private String group_id;
    private String username;
    private String password;
    private String live_id;

    public String getRtmp() {
        return rtmp;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getLive_id() {
        return live_id;
    }
}

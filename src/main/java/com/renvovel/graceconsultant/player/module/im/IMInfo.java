package com.renvovel.graceconsultant.player.module.im;

/**
 * One conversation of the chat list. type is that of the last message: "0" text, "1" image,
 * "2" voice. unread is replaced by the count from the local store.
 */
public class IMInfo {

    private String user_id;
    private String avatar;
    private String nickname;
    private String unread;
    private String type;
    private String content;
    private String created_at;

    public String getUser_id() {
        return user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}

/*
 * Four String fields, each with a getter and setter. A gift can therefore be built or changed
 * field by field after it has been read.
 */
package com.renvovel.graceconsultant.player.module.live;

/**
 * A gift sent by the audience, taken from the extras of a live-room message.
 */
public class GiftInfo {

    private String title;
    private String user_name;
    private String user_avatar;
    private String img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}

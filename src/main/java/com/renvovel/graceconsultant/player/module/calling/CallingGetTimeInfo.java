/*
 * Plain holder of the ended call's record, readable only through getters. duration is the only
 * numeric field. total, age and accesstime are Strings and must be parsed before any arithmetic.
 */
package com.renvovel.graceconsultant.player.module.calling;

/**
 * The record of the call that just ended. duration is in seconds.
 */
public class CallingGetTimeInfo {

    private String record_id;
    private String user_id;
    /**
     * An int of seconds; for example, 125 is 2 minutes 5 seconds.
     */
    private int duration;
    private String total;
    private String nickname;
    private String sex;
    private String age;
    private String avatar;
    private String accesstime;
    private String order_sn;

    public String getRecord_id() {
        return record_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getDuration() {
        return duration;
    }

    public String getTotal() {
        return total;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAccesstime() {
        return accesstime;
    }

    public String getOrder_sn() {
        return order_sn;
    }
}

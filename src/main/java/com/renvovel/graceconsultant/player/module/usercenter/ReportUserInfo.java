/*
 * Holds what a report page shows about the client and the session. Every value is received text
 * with no setters, so numbers such as duration, total and amount_paid must be parsed before use.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * The consultation a report is written for. duration is seconds as text, warning_tag is
 * ";"-separated and warning is "0", "2", "3" or "4".
 */
public class ReportUserInfo {

    private String nickname;
    private String user_id;
    private String age;
    private String sex;
    /**
     * Seconds as text; for example "125" is two minutes and five seconds once parsed.
     */
    private String duration;
    private String total;
    private String accesstime;
    private String avatar;
    private String warning_description;
    /**
     * Splitting "a;b" on ";" gives the two tags a and b.
     */
    private String warning_tag;
    private String warning;
    private String amount_paid;

    public String getNickname() {
        return nickname;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getDuration() {
        return duration;
    }

    public String getTotal() {
        return total;
    }

    public String getAccesstime() {
        return accesstime;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getWarning_description() {
        return warning_description;
    }

    public String getWarning_tag() {
        return warning_tag;
    }

    public String getWarning() {
        return warning;
    }

    public String getAmount_paid() {
        return amount_paid;
    }
}

/*
 * Holds a saved report as the server sent it: the client's details, the session figures, the
 * report text, and the problem types with their levels. All fields are read-only and the scalar
 * ones stay text, so age, duration, total and amount_paid need parsing before arithmetic.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import java.util.List;

/**
 * A saved report with its consultation. type holds the problem types, level the levels
 * (1 normal, 2 mild, 3 moderate, higher severe).
 */
public class ViewReportInfo {

    private String nickname;
    private String user_id;
    private String age;
    private String sex;
    private String duration;
    private String amount_paid;
    private String total;
    private String content;
    private String description;
    private String accesstime;
    private String avatar;
    private String warning_tag;
    private String warning;
    /**
     * type and level are separate lists and nothing here keeps their sizes equal, so pairing them
     * by index needs a bounds check on both.
     */
    private List<String> type;
    private List<Integer> level;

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

    public String getAmount_paid() {
        return amount_paid;
    }

    public String getTotal() {
        return total;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getAccesstime() {
        return accesstime;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getWarning_tag() {
        return warning_tag;
    }

    public String getWarning() {
        return warning;
    }

    public List<String> getType() {
        return type;
    }

    public List<Integer> getLevel() {
        return level;
    }
}

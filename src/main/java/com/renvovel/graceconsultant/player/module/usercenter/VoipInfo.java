/*
 * Holds what the call screen knows about an incoming caller: identity, call kind, the last
 * report's suggestion, description, tags and problem levels, and whether to offer the warning box.
 * Fields are read-only text, or lists of text, as received.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import java.util.List;

/**
 * The caller of an incoming call with the last report on them. channel_type "2" is a
 * secret call; tag is ";"-separated; warning_button "1" offers the warning box.
 */
public class VoipInfo {

    private String user_id;
    private String channel_type;
    private String nickname;
    private String avatar;
    private String lastSuggest;
    private String description;
    private String tag;
    private String suggest_description;
    private String format_time;
    private String warning_button;
    private List<String> type;
    /**
     * Levels arrive as strings here, unlike the Integer list of a saved report, so they need
     * parsing before any numeric comparison.
     */
    private List<String> level;

    public String getUser_id() {
        return user_id;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastSuggest() {
        return lastSuggest;
    }

    public String getDescription() {
        return description;
    }

    public String getTag() {
        return tag;
    }

    public String getSuggest_description() {
        return suggest_description;
    }

    public String getFormat_time() {
        return format_time;
    }

    public String getWarning_button() {
        return warning_button;
    }

    public List<String> getType() {
        return type;
    }

    public List<String> getLevel() {
        return level;
    }
}

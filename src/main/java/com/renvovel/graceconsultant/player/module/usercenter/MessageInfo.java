package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * A notice: type "1" system, other types transaction; time in Unix seconds;
 * status "0" unread, "1" read.
 */
public class MessageInfo {

    private String message_id;
    private String type;
    private String content;
    private String time;
    private String status;

    public String getMessage_id() {
        return message_id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}

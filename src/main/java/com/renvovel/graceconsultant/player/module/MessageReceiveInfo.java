package com.renvovel.graceconsultant.player.module;

/**
 * The body of a SIP message announcing a consultation request.
 */
public class MessageReceiveInfo {

    private int time_remaining;

    public int getTime_remaining() {
        return time_remaining;
    }
}

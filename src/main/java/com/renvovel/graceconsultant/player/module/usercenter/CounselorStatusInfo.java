package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * The consultant's status: "0" offline, "1" online, "2" busy.
 */
public class CounselorStatusInfo {

    private String status;

    public String getStatus() {
        return status;
    }
}

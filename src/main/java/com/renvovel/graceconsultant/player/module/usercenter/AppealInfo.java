package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * A refund made by a user. refund_time is the number of days left to appeal ("0" = none);
 * status "3" appealing, "4" appeal succeeded, "5" appeal failed.
 */
public class AppealInfo {

    private String complaint_id;
    private String user_id;
    private String nickname;
    private String amount_paid;
    private String accesstime;
    private String cause;
    private String refund_time;
    private String status;

    public String getComplaint_id() {
        return complaint_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAmount_paid() {
        return amount_paid;
    }

    public String getAccesstime() {
        return accesstime;
    }

    public String getCause() {
        return cause;
    }

    public String getRefund_time() {
        return refund_time;
    }

    public String getStatus() {
        return status;
    }
}

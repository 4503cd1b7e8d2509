/*
 * Holds one row of the trading history as received text with no setters; name, type, time and tips
 * are shown or interpreted by the caller.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * A trading record; is_paid "0" pending, "1" confirmed.
 */
public class TradingRecordInfo {

    private String name;
    private String type;
    private String time;
    private String tips;
    private String is_paid;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getTips() {
        return tips;
    }

    public String getIs_paid() {
        return is_paid;
    }
}

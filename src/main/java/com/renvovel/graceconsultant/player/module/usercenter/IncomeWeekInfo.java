package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * The income of one week; date "" is the current week.
 */
public class IncomeWeekInfo {

    private String date;
    private double total;

    public String getDate() {
        return date;
    }

    public double getTotal() {
        return total;
    }
}

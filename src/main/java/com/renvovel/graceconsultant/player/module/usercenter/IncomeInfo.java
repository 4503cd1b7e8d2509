/*
 * Carries a counselor's income figures: the current, total and today's amounts as doubles, five
 * IncomeWeekInfo entries in separate fields one through five, and a range string. Each field is
 * set and read on its own. Nothing here computes totals or relates the weekly entries to the
 * amounts. Unset amounts read 0.0 and unset weekly entries read null.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

public class IncomeInfo {

    private String counselor_id;
    private double user_money;
    private double total_money;
    private double today;
    /**
     * The five weekly slots are distinct fields rather than a list, so code that needs all of them
     * must read getOne through getFive in turn.
     */
    private IncomeWeekInfo one;
    private IncomeWeekInfo two;
    private IncomeWeekInfo three;
    private IncomeWeekInfo four;
    private IncomeWeekInfo five;
    private String range;

    public String getCounselor_id() {
        return counselor_id;
    }

    public void setCounselor_id(String counselor_id) {
        this.counselor_id = counselor_id;
    }

    public double getUser_money() {
        return user_money;
    }

    public void setUser_money(double user_money) {
        this.user_money = user_money;
    }

    public double getTotal_money() {
        return total_money;
    }

    public void setTotal_money(double total_money) {
        this.total_money = total_money;
    }

    public double getToday() {
        return today;
    }

    public void setToday(double today) {
        this.today = today;
    }

    public IncomeWeekInfo getOne() {
        return one;
    }

    public void setOne(IncomeWeekInfo one) {
        this.one = one;
    }

    public IncomeWeekInfo getTwo() {
        return two;
    }

    public void setTwo(IncomeWeekInfo two) {
        this.two = two;
    }

    public IncomeWeekInfo getThree() {
        return three;
    }

    public void setThree(IncomeWeekInfo three) {
        this.three = three;
    }

    public IncomeWeekInfo getFour() {
        return four;
    }

    public void setFour(IncomeWeekInfo four) {
        this.four = four;
    }

    public IncomeWeekInfo getFive() {
        return five;
    }

    public void setFive(IncomeWeekInfo five) {
        this.five = five;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    @Override
    public String toString() {
        // Wraps the numbers in quotes as if they were strings, and prints each weekly entry
        // through its own toString, or as null when unset. For example, today = 12.5 appears as
        // today='12.5'.
        return "IncomeInfo{" +
                "counselor_id='" + counselor_id + '\'' +
                ", user_money='" + user_money + '\'' +
                ", total_money='" + total_money + '\'' +
                ", today='" + today + '\'' +
                ", one=" + one +
                ", two=" + two +
                ", three=" + three +
                ", four=" + four +
                ", five=" + five +
                ", range='" + range + '\'' +
                '}';
    }
}

package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * A fund project in detail; price is a number as text, the dates are Unix seconds.
 */
public class ProjectDetailInfo {

    private String title;
    private String price;
    private String cycle;
    private String rule;
    private String content;
    private String valid_start_date;
    private String valid_end_date;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getCycle() {
        return cycle;
    }

    public String getRule() {
        return rule;
    }

    public String getContent() {
        return content;
    }

    public String getValid_start_date() {
        return valid_start_date;
    }

    public String getValid_end_date() {
        return valid_end_date;
    }
}

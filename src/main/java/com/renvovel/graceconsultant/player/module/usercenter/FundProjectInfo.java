/*
 * Holds one fund project as plain fields. Unlike the other records in this package it has setters,
 * so its values can be changed after parsing. Price is kept as a double rather than text.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * A fund project the consultant may join; is_add "1" when joined, "0" when not.
 */
public class FundProjectInfo {

    private String project_id;
    private String title;
    private String content;
    /**
     * Zero until set or parsed, since a double field cannot be null.
     */
    private double price;
    private String is_add;

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getIs_add() {
        return is_add;
    }

    public void setIs_add(String is_add) {
        this.is_add = is_add;
    }
}

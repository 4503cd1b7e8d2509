package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * A scheduled live; created_at is its start time in Unix seconds.
 */
public class MyScheduleInfo {

    private String title;
    private String created_at;
    private String live_id;

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getLive_id() {
        return live_id;
    }
}

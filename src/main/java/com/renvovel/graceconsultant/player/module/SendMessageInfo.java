/*
 * Holds a single sns_id string, carried as the payload of SendMessageModule.
 */
package com.renvovel.graceconsultant.player.module;

public class SendMessageInfo {
    private String sns_id;

    public String getSns_id() {
        return sns_id;
    }

    public void setSns_id(String sns_id) {
        this.sns_id = sns_id;
    }
}

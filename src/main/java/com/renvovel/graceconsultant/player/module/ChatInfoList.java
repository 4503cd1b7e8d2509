/*
 * Holds a list of ChatInfo; getList returns that same list, or null if never filled.
 */
package com.renvovel.graceconsultant.player.module;

import java.util.List;

public class ChatInfoList {

    private List<ChatInfo> list;

    public List<ChatInfo> getList() {
        return list;
    }
}

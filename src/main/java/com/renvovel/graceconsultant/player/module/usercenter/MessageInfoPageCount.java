/*
 * One page of notices plus pageCount, the number of pages the whole list has.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import java.util.List;

public class MessageInfoPageCount {

    private List<MessageInfo> list;
    private int pageCount;

    public List<MessageInfo> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }
}

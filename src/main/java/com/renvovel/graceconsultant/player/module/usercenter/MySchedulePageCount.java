/*
 * One page of scheduled lives plus pageCount, the number of pages the whole list has.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import java.util.List;

public class MySchedulePageCount {

    private List<MyScheduleInfo> list;
    private int pageCount;

    public List<MyScheduleInfo> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }
}

/*
 * One page of appeals, with pageCount as an int. list is null until something fills it.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import java.util.List;

public class AppealPageCount {

    private List<AppealInfo> list;
    private int pageCount;

    public List<AppealInfo> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }
}

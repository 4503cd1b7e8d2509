/*
 * One page of consultation records with an int pageCount. list is null unless something fills it.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import java.util.List;

public class ConsultantRecordPageCount {

    private List<ConsultantRecordInfo> list;
    private int pageCount;

    public List<ConsultantRecordInfo> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }
}

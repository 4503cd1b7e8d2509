/*
 * One page of trading records plus pageCount, the number of pages the whole list has.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import java.util.List;

public class TradingRecordPageCount {

    private List<TradingRecordInfo> list;
    private int pageCount;

    public List<TradingRecordInfo> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }
}

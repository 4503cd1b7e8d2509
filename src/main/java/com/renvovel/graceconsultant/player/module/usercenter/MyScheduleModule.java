/*
 * Response wrapper adding a MySchedulePageCount payload, held in data, to the HttpCommonModule
 * base. Like the other wrappers here, data is null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class MyScheduleModule extends HttpCommonModule {


    /**
     * page : 1
     * list :
     */

    private MySchedulePageCount data;


    public MySchedulePageCount getData() {
        return data;
    }

    public void setData(MySchedulePageCount data) {
        this.data = data;
    }



}

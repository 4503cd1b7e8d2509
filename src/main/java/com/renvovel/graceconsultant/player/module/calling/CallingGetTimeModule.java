/*
 * Response wrapper adding a CallingGetTimeInfo payload, held in data, to the HttpCommonModule
 * base; data stays null until set.
 */
package com.renvovel.graceconsultant.player.module.calling;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class CallingGetTimeModule extends HttpCommonModule {
    private CallingGetTimeInfo data;

    public CallingGetTimeInfo getData() {
        return data;
    }

    public void setData(CallingGetTimeInfo data) {
        this.data = data;
    }
}

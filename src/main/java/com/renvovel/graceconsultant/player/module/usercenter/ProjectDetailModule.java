/*
 * Response wrapper adding a ProjectDetailInfo payload, held in data, to the HttpCommonModule base;
 * data is null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class ProjectDetailModule extends HttpCommonModule {
    private ProjectDetailInfo data;

    public ProjectDetailInfo getData() {
        return data;
    }

    public void setData(ProjectDetailInfo data) {
        this.data = data;
    }
}

/*
 * Response wrapper holding a list of IMInfo entries in data. The list starts empty, so getData
 * returns non-null until setData replaces it.
 */
package com.renvovel.graceconsultant.player.module.im;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

import java.util.ArrayList;
import java.util.List;

public class IMModule extends HttpCommonModule {

    private List<IMInfo> data=new ArrayList<>();

    public List<IMInfo> getData() {
        return data;
    }

    public void setData(List<IMInfo> data) {
        this.data = data;
    }
}

/*
 * Response wrapper holding a list of TypeTagInfo entries in data. The list starts empty, so
 * getData returns non-null until setData replaces it.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

import java.util.ArrayList;
import java.util.List;

public class TypeTagModule extends HttpCommonModule {
    private List<TypeTagInfo> data = new ArrayList<>();

    public List<TypeTagInfo> getData() {
        return data;
    }

    public void setData(List<TypeTagInfo> data) {
        this.data = data;
    }
}

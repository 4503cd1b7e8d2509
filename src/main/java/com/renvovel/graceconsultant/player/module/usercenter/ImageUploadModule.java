/*
 * Response wrapper holding a list of ImageUploadInfo entries in data. The list starts as an empty
 * ArrayList, so getData returns non-null until setData replaces it.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

import java.util.ArrayList;
import java.util.List;

public class ImageUploadModule extends HttpCommonModule {

    private List<ImageUploadInfo> data=new ArrayList<>();

    public List<ImageUploadInfo> getData() {
        return data;
    }

    public void setData(List<ImageUploadInfo> data) {
        this.data = data;
    }
}

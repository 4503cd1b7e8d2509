package com.renvovel.graceconsultant.player.module.usercenter;

/**
 * An uploaded image: its path on the image host.
 */
public class ImageUploadInfo {

    private String path;

    public String getPath() {
        return path;
    }
}

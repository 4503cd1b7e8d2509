/*
 * Image downloader for the image loader; it passes the context to BaseImageDownloader and adds
 * nothing.
 */
package com.renvovel.graceconsultant.player.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 图片加载器使用的下载器，https图片按系统默认的证书校验下载
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }
}

/*
 * Both checks read the active network from ConnectivityManager and compare its type. They return
 * false when offline, and at most one of them is true at a time. is4GConnected accepts any mobile
 * connection and does not check its generation.
 */
package com.renvovel.graceconsultant.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtils {

    /** 当前连接的是WIFI */
    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /** 当前连接的是移动数据网络 */
    public static boolean is4GConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}

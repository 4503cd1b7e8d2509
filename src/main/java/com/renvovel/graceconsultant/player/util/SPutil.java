/*
 * Stores settings in a preferences file named "config", kept apart from the file FileUtils uses,
 * and takes a Context on each call. Writes use apply. The two boolean getters differ only in their
 * default, so a key that was never saved reads as true or false depending on which one is called;
 * each key should always be read through the same getter.
 */
package com.renvovel.graceconsultant.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项存储工具类(单独的SharedPreferences文件)
 */
public class SPutil {

    private static final String SP_NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    /** 不存在时返回"" */
    public static String getString(Context context, String key) {
        // A missing key gives an empty string, not null.
        return getSp(context).getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /** 不存在时返回true */
    public static boolean getBoolean_true(Context context, String key) {
        return getSp(context).getBoolean(key, true);
    }

    /** 不存在时返回false */
    public static boolean getBoolean_false(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }
}

/*
 * Holds two separate sets of helpers. The first reads and writes typed values in the preferences
 * file Constant.SHARE_NAME, opened through PlayApplication's context on every call; each write
 * uses apply, which changes memory at once and writes to disk later. The second, getPath, turns a
 * picked image's Uri into a file path. It tries, in order, file Uris, media-store document Uris,
 * primary external-storage document Uris, and then a direct query on the Uri's data column.
 */
package com.renvovel.graceconsultant.player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.renvovel.graceconsultant.player.PlayApplication;

/**
 * 本地存储(SharedPreferences文件Constant.SHARE_NAME)与文件路径工具类
 */
public class FileUtils {

    private static SharedPreferences getShare() {
        return PlayApplication.getContext().getSharedPreferences(Constant.SHARE_NAME, Context.MODE_PRIVATE);
    }

    /** 不存在时返回null */
    public static String getShareString(String key) {
        return getShare().getString(key, null);
    }

    public static void setShareString(String key, String value) {
        getShare().edit().putString(key, value).apply();
    }

    public static void removeShareString(String key) {
        getShare().edit().remove(key).apply();
    }

    /** 不存在时返回false */
    public static boolean getShareBoolean(String key) {
        return getShare().getBoolean(key, false);
    }

    public static void setShareBoolean(String key, boolean value) {
        getShare().edit().putBoolean(key, value).apply();
    }

    /** 不存在时返回0 */
    public static int getShareInt(String key) {
        return getShare().getInt(key, 0);
    }

    public static void setShareInt(String key, int value) {
        getShare().edit().putInt(key, value).apply();
    }

    /** 不存在时返回-1 */
    public static long getShareLong(String key) {
        return getShare().getLong(key, -1);
    }

    public static void setShareLong(String key, long value) {
        getShare().edit().putLong(key, value).apply();
    }

    /**
     * 选择图片返回的Uri(content:或file:)转为文件路径，取不到时返回null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // 文档Uri的id形如"image:123"，对应媒体库中的图片
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Uses the last part of the id, so an id without a colon still works as the row id
                // in the external images table.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[split.length - 1]});
            }
            // An id such as "primary:DCIM/a.jpg" becomes the external storage directory plus
            // "/DCIM/a.jpg".
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        // Plain content Uris, and document Uris from any other provider, are queried directly.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty result gives null.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}

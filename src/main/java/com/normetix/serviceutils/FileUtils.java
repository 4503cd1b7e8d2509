/*
 * Reads a stored string by key from the private preferences file named by Constant.SHARE_NAME.
 */
package com.normetix.serviceutils;

import android.content.Context;
import android.content.SharedPreferences;

public class FileUtils {
	public static final String PREFS_NAME = "LocalData";
	public static final String PROFILE_NAME = "提示";


	public static String getShareString(String str, Context context){
		SharedPreferences settings = context.getSharedPreferences(Constant.SHARE_NAME, Context.MODE_PRIVATE);
		// Returns null when the key was never stored.
		return settings.getString(str, null);
	}
}

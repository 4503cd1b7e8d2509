/*
 * Reports whether the device currently has a connected active network.
 */
package com.renvovel.graceconsultant.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JpushUtils {

	/**检查是否连接了网络*/
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, which counts as disconnected.
		return info!=null && info.isConnected();
	}

}

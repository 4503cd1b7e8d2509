/*
 * Shared response handler: it logs network failures and shows a toast for them. It also logs error
 * responses with their status code.
 */
package com.normetix.serviceutils;

import android.util.Log;

import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.http.ResponseHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;

public class ResHandler<T> extends ResponseHandler<T> {
	@Override
	public void failure(NetworkError error) {
		Log.d("NetworkError", error+"---");
		ViewUtils.showMiddleToast("网络不能连接");
	}

	@Override
	public void complete() {
		
	}
	@Override
	public void error(String error, HttpResponse res) {
		if (error != null)
		Log.d("error", error);
		// Unlike error, res is not null-checked, so it must be non-null here.
		Log.d("errorcode", res.getCode()+"");
		// Only status 401 shows a toast; other codes are only logged.
		switch (res.getCode()) {
		case 401:
			ViewUtils.showMiddleToast("此账号在其他手机上登录过,请重新登录!");
			break;
		}
	}
	
}

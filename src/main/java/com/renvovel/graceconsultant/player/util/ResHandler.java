/*
 * Supplies default response callbacks: a 401 error with a message shows a relogin notice and sends
 * a broadcast, a network failure shows a short toast, and completion does nothing. Callers
 * subclass it to add their own handling.
 */
package com.renvovel.graceconsultant.player.util;

import android.content.Intent;
import android.widget.Toast;

import com.renvovel.graceconsultant.player.PlayApplication;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.http.ResponseHandler;

/**
 * 封装返回的response数据处理类
 */
public class ResHandler<T> extends ResponseHandler<T> {

    @Override
    public void error(String error, HttpResponse response) {
        //判断是否有异常信息
        if (error != null && response.getCode() == 401) {
            // Both checks must pass; any other status, or a null error message, is ignored here.
            ViewUtils.showMiddleToast("此账号在其他手机上登录过,请重新登录!");
            PlayApplication.getContext().sendBroadcast(new Intent(Constant.BROADCAST_LOGIN));
        }

    }

    @Override
    public void failure(NetworkError error) {
        //错误提示
        Toast.makeText(PlayApplication.getContext(), "网络不能连接", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void complete() {
    }


}

// Stand-in for the com.lzy okhttputils library (not served by any registry): request callback, called
// on the main thread. onResponse gets 2xx answers; onError gets failures (response null) and other
// HTTP statuses (exception null).
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** Runs on the network thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }
}

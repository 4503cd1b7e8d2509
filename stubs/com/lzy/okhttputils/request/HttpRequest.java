// Stand-in for the com.lzy okhttputils library (not served by any registry): a GET or a form POST,
// run by okhttp3 with the per-request timeouts; the callback runs on the main thread.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {
    private final String url;
    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();
    private long connTimeOut, writeTimeOut, readTimeOut;

    public HttpRequest(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /** Responses are not cached (see CacheMode), so the key is not used. */
    public HttpRequest cacheKey(String cacheKey) {
        return this;
    }

    /**
     * In this stub the mode is ignored and callbacks always get isFromCache false, whereas
     * okhttputils uses the mode to decide when a cached response is returned.
     */
    public HttpRequest cacheMode(CacheMode cacheMode) {
        return this;
    }

    public HttpRequest connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public HttpRequest writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    public HttpRequest readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    /** A form field of the POST body. */
    public HttpRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        OkHttpClient.Builder client = OkHttpUtils.getOkHttpClient().newBuilder();
        if (connTimeOut > 0) client.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        if (writeTimeOut > 0) client.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        if (readTimeOut > 0) client.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        Request.Builder builder = new Request.Builder().url(url);
        // For a GET this stub drops the params, whereas okhttputils appends them to the URL as a
        // query string.
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            builder.post(form.build());
        }
        final Request request = builder.build();
        final Handler main = new Handler(Looper.getMainLooper());
        client.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(false, call, null, e));
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    main.post(() -> callback.onError(false, call, response, null));
                    return;
                }
                try {
                    final T t = callback.parseNetworkResponse(response);
                    main.post(() -> callback.onResponse(false, t, request, response));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(false, call, response, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}

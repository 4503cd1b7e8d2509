// Stand-in for the com.lzy okhttputils library (not served by any registry): a small replacement that
// hands every request to okhttp3 (see request.HttpRequest).
package com.lzy.okhttputils;

import android.app.Application;

import com.lzy.okhttputils.request.HttpRequest;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /** No response cache is kept, so there is nothing to set up. */
    public static void init(Application app) {
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, false);
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, true);
    }
}

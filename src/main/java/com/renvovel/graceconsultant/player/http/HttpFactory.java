/*
 * Serves as both the request factory and the connectivity check. Each request it creates gets the
 * factory back as its Network, and the request asks it whether the device is offline before
 * connecting.
 */
package com.renvovel.graceconsultant.player.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Creates the Http whose requests go through HttpURLConnection; the context tells whether the device is online.
 */
public class HttpFactory implements Http, Network {
    private final Context context;

    private HttpFactory(Context context) {
        // Only the application context is kept, so a long-held factory does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static Http create(Context context) {
        return new HttpFactory(context);
    }

    @Override
    public HttpRequest request(String method, String url) {
        return new HttpUrlConnectionRequest(method, url, this);
    }

    @Override
    public HttpRequest get(String url) {
        return request("GET", url);
    }

    @Override
    public HttpRequest post(String url) {
        return request("POST", url);
    }

    @Override
    public HttpRequest put(String url) {
        return request("PUT", url);
    }

    @Override
    public HttpRequest delete(String url) {
        return request("DELETE", url);
    }

    @Override
    public boolean isOffline() {
        return !isOnline();
    }

    @Override
    public boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}

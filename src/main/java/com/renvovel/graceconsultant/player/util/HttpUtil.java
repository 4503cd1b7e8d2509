/*
 * Builds and sends HTTP requests through HttpFactory using the application context, and passes
 * each result to a ResHandler. The helpers differ in verb, in whether platform and version query
 * parameters are appended, and in which fixed headers and content type they set. Each call builds
 * a fresh request object and hands it param as the body data.
 */
package com.renvovel.graceconsultant.player.util;

import android.util.Log;

import com.renvovel.graceconsultant.player.PlayApplication;
import com.renvovel.graceconsultant.player.http.Http;
import com.renvovel.graceconsultant.player.http.HttpFactory;
import com.renvovel.graceconsultant.player.http.HttpUrlConnectionRequest;

/**
 * http请求工具类
 */
public class HttpUtil {

    /**
     * Plain POST with no added query parameters or headers.
     */
    public static void httpUrl(String uri,Object param,ResHandler<?> ui) {
        Http htt = HttpFactory.create(PlayApplication.getContext());
        HttpUrlConnectionRequest hucr =(HttpUrlConnectionRequest) htt.post(uri);
        hucr.data(param).handler(ui).send();
    }
    public static void http(String uri,Object param,ResHandler<?> ui) {
        // Picks the separator by whether a query string already exists: with VERSIONCODE 3, "a/b"
        // becomes "a/b?platform=android&version=3" and "a/b?x=1" becomes
        // "a/b?x=1&platform=android&version=3".
        if(uri.contains("?")){
            uri=uri+"&platform=android&version="+Constant.VERSIONCODE;
        }else{
            uri=uri+"?platform=android&version="+Constant.VERSIONCODE;
        }
        Http htt = HttpFactory.create(PlayApplication.getContext());
        HttpUrlConnectionRequest hucr =(HttpUrlConnectionRequest) htt.post(uri);
        // Same fixed header set as the GET, DELETE and PUT helpers; header() is reached through
        // the HttpUrlConnectionRequest cast above.
        hucr.header("Accept","*/*");
        hucr.header("Origin","null");
        hucr.header("Accept-Encoding", "gzip,deflate");
        hucr.header("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4,ja;q=0.2,it;q=0.2,zh-TW;q=0.2");
        hucr.data(param).handler(ui).send();
    }
    public static void httpGet(String uri,Object param,ResHandler<?> ui) {
        if(uri.contains("?")){
            uri=uri+"&platform=android&version="+Constant.VERSIONCODE;
        }else{
            uri=uri+"?platform=android&version="+Constant.VERSIONCODE;
        }
        Http htt = HttpFactory.create(PlayApplication.getContext());
        HttpUrlConnectionRequest hucr =(HttpUrlConnectionRequest) htt.get(uri);
        hucr.header("Accept","*/*");
        hucr.header("Origin","null");
        hucr.header("Accept-Encoding", "gzip,deflate");
        hucr.header("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4,ja;q=0.2,it;q=0.2,zh-TW;q=0.2");
        // Only the GET helper sets a JSON content type, and it logs the final URI including the
        // appended parameters.
        hucr.contentType("application/json; charset=utf-8");
        Log.d("devlog",uri);
        hucr.data(param).handler(ui).send();
    }
    /**
     * Unlike http and httpGet, DELETE and PUT send the uri as given, without platform or version
     * parameters.
     */
    public static void httpDel(String uri,Object param,ResHandler<?> ui) {

        Http htt = HttpFactory.create(PlayApplication.getContext());
        HttpUrlConnectionRequest hucr =(HttpUrlConnectionRequest) htt.delete(uri);
        hucr.header("Accept","*/*");
        hucr.header("Origin","null");
        hucr.header("Accept-Encoding", "gzip,deflate");
        hucr.header("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4,ja;q=0.2,it;q=0.2,zh-TW;q=0.2");
        hucr.data(param).handler(ui).send();
    }
    public static void httpPut(String uri,Object param,ResHandler<?> ui) {

        Http htt = HttpFactory.create(PlayApplication.getContext());
        HttpUrlConnectionRequest hucr =(HttpUrlConnectionRequest) htt.put(uri);
        hucr.header("Accept","*/*");
        hucr.header("Origin","null");
        hucr.header("Accept-Encoding", "gzip,deflate");
        hucr.header("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4,ja;q=0.2,it;q=0.2,zh-TW;q=0.2");
        hucr.data(param).handler(ui).send();
    }

    /**
     * Sends through the Http interface directly, with no cast, headers or query parameters.
     */
    public static void http2(String uri,Object param,ResHandler<?> ui) {
        Http htt = HttpFactory.create(PlayApplication.getContext());
        htt.post(uri).data(param).handler(ui).send();
    }

}

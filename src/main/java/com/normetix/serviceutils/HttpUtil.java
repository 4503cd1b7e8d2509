/*
 * Sends HTTP requests through a client that HttpFactory builds for the given context. Each call
 * builds a new client. The GET, DELETE and PUT methods cast the request to
 * HttpUrlConnectionRequest so they can set the same fixed headers. They then attach obj as the
 * body and the ResHandler that receives the outcome. Only GET also sets a JSON content type.
 */
package com.normetix.serviceutils;

import android.content.Context;
import android.util.Log;

import com.renvovel.graceconsultant.player.http.Http;
import com.renvovel.graceconsultant.player.http.HttpFactory;
import com.renvovel.graceconsultant.player.http.HttpUrlConnectionRequest;

public class HttpUtil {
	public static void httpGet(Context cx, String url, Object obj,ResHandler<?> ui){
		Http htt= HttpFactory.create(cx);
		
		// The cast throws ClassCastException if the factory's client returns another request type.
		HttpUrlConnectionRequest hucr=  (HttpUrlConnectionRequest) htt.get(url);
		hucr.header("Accept", "*/*");
		hucr.header("Origin", "null");
		hucr.header("Accept-Encoding", "gzip,deflate");
		hucr.header("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4,ja;q=0.2,it;q=0.2,zh-TW;q=0.2");
		hucr.contentType("application/json; charset=utf-8");
		Log.d("HttpUtil",url);
		// Headers and content type are set before send so they go out with this request.
		hucr.data(obj).handler(ui).send();
	}

    /**
     * Same as httpGet but uses DELETE and sets no content type.
     */
    public static void httpDel(Context cx, String url, Object obj,ResHandler<?> ui){
        Http htt= HttpFactory.create(cx);

        HttpUrlConnectionRequest hucr=  (HttpUrlConnectionRequest) htt.delete(url);
        hucr.header("Accept", "*/*");
        hucr.header("Origin", "null");
        hucr.header("Accept-Encoding", "gzip,deflate");
        hucr.header("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4,ja;q=0.2,it;q=0.2,zh-TW;q=0.2");
        hucr.data(obj).handler(ui).send();
    }


	public static void httpPut(Context cx, String url, Object obj,ResHandler<?> ui){
		Http htt= HttpFactory.create(cx);

		HttpUrlConnectionRequest hucr=  (HttpUrlConnectionRequest) htt.put(url);
		hucr.header("Accept", "*/*");
		hucr.header("Origin", "null");
		hucr.header("Accept-Encoding", "gzip,deflate");
		hucr.header("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4,ja;q=0.2,it;q=0.2,zh-TW;q=0.2");
		hucr.data(obj).handler(ui).send();
	}

    /**
     * Posts obj with none of the custom headers or content type that the other methods add.
     */
    public static void http2(Context cx,String url,Object obj,ResHandler<?> ui){
        Http htt= HttpFactory.create(cx);
        htt.post(url).data(obj).handler(ui).send();
    }
}

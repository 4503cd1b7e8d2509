/*
 * Action that, when call() runs, points the stored request at the stored URL and then sends it;
 * the stored handler is kept but call() never reads it.
 */
package com.renvovel.graceconsultant.player.http;

import java.net.URL;

public class UnknownHostAction implements Action {

    ResponseHandler handler;
    HttpUrlConnectionRequest requeset;
    URL url;

    public UnknownHostAction(ResponseHandler handler, URL url, HttpUrlConnectionRequest requeset) {
        this.handler = handler;
        this.requeset = requeset;
        this.url = url;
    }

    @Override
    public void call() {
        requeset.setUrl(url);
        requeset.send();
    }
}

package com.renvovel.graceconsultant.player.http;

/**
 * The HTTP status of an answered request.
 */
public class HttpResponse {
    private final int code;

    public HttpResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

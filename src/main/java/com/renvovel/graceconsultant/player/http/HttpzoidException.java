package com.renvovel.graceconsultant.player.http;

/**
 * A request failure that carries the NetworkError category handed to ResponseHandler.failure.
 */
public class HttpzoidException extends java.io.IOException {
    private final NetworkError networkError;

    public HttpzoidException(String message, NetworkError networkError) {
        super(message);
        this.networkError = networkError;
    }

    public NetworkError getNetworkError() {
        return networkError;
    }
}

/*
 * Callback base class whose every method is empty, so subclasses override only the outcomes they
 * care about: success, error, failure or complete.
 */
package com.renvovel.graceconsultant.player.http;

public class ResponseHandler<T> {
    public void success(T data) {

    }

    public void success(T data, HttpResponse response) {

    }

    public void error(String message, HttpResponse response) {

    }

    public void failure(final NetworkError networkError) {

    }

    public void complete() {

    }
}

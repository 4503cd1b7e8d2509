/*
 * Builder for a request whose setters each return a request for chaining; send returns a
 * Cancellable handle.
 */
package com.renvovel.graceconsultant.player.http;

import java.net.Proxy;

public interface HttpRequest {
	HttpRequest header(String name, String value);
	HttpRequest data(Object data);
	HttpRequest timeout(int timeout);
	HttpRequest proxy(Proxy proxy);
	HttpRequest contentType(String contentType);
	HttpRequest handler(ResponseHandler handler);
	Cancellable send();
}

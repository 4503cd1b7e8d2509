/*
 * Creates an HttpRequest for any method and URL, with GET, POST, PUT and DELETE shortcuts.
 */
package com.renvovel.graceconsultant.player.http;

public interface Http {
	HttpRequest request(String method, String url);
	HttpRequest get(String url);
	HttpRequest post(String url);
	HttpRequest put(String url);
	HttpRequest delete(String url);
}

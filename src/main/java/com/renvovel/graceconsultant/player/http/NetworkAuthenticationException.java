/*
 * Exception with a fixed message, tagged with the AuthenticationRequired network error so catchers
 * can branch on that error value.
 */
package com.renvovel.graceconsultant.player.http;

public class NetworkAuthenticationException extends HttpzoidException {
    public NetworkAuthenticationException() {
        super("Network authentication required", NetworkError.AuthenticationRequired);
    }
}

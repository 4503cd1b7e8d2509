package com.renvovel.graceconsultant.player.http;

/**
 * Coarse failure categories that ResponseHandler.failure receives instead of an HTTP response.
 */
public enum  NetworkError {
    // The network is currently unreachable, or the device is offline.
    Offline,
    // Authentication is required to perform the network request.
    AuthenticationRequired,
    // The network method is not supported.
    UnsupportedMethod,
    // A timeout occurred during an operation.
    Timeout,
    // There was an unknown network error.
    Unknown
}

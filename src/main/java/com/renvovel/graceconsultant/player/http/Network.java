/*
 * Exposes offline and online checks as two separate boolean queries.
 */
package com.renvovel.graceconsultant.player.http;

public interface Network {
	boolean isOffline();
	boolean isOnline();
}

package com.renvovel.graceconsultant.player.http;

/**
 * A callback with no arguments and no result, run only for its side effect.
 */
public interface Action {
	/**
	 *  Performs this operation
	 */
	void call();
}

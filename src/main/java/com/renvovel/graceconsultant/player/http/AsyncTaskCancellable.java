/*
 * Wraps an AsyncTask as a Cancellable; cancel asks it to stop without interrupting a running
 * thread.
 */
package com.renvovel.graceconsultant.player.http;

import android.os.AsyncTask;

public class AsyncTaskCancellable implements  Cancellable {
	private AsyncTask task;

	public AsyncTaskCancellable(AsyncTask task) {
		this.task = task;
	}

	@Override
	public void cancel() {
		this.task.cancel(false);
	}
}

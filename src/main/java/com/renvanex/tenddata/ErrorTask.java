/*
 * Runnable queued by onError that initializes the agent if needed, then hands the throwable to
 * crash reporting and swallows any failure.
 */
package com.renvanex.tenddata;

import android.content.Context;

final class ErrorTask implements Runnable {
	final Throwable error;
	final Context context;

	ErrorTask(Context context, Throwable error) {
		this.context = context;
		this.error = error;
	}

	public void run() {
		try {
			if (!TCAgent.initialized) {
				TCAgent.init(context);
			}
			TCAgent.reportCrash(error);
		} catch (Throwable throwable) {

		}
	}

}

/*
 * Queued work for onPause that initializes the agent if needed, sends the activity to the shared
 * handler with what code 2, then records a game logout.
 */
package com.renvanex.tenddata;

import android.app.Activity;
import android.os.Message;

final class PauseTask implements Runnable {
	final Activity activity;

	PauseTask(Activity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			if (!TCAgent.initialized) {
				TCAgent.init(activity);
			}
			Message message = Message.obtain(HandlerHolder.getHandler(), 2, activity);
			HandlerHolder.getHandler().sendMessage(message);
			TCAgent.gameLogout();
		} catch (Throwable throwable) {

		}
	}
}

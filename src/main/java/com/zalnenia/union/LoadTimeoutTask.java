/*
 * Runs on loadTimer's thread. It only posts LoadTimeoutRunnable to uiHandler, so the view is
 * changed on the UI thread.
 */
package com.zalnenia.union;

import java.util.TimerTask;

final class LoadTimeoutTask extends TimerTask {
	LauncherView launcherView;

	LoadTimeoutTask(LauncherView launcherView) {
		this.launcherView = launcherView;
	}

	@Override
	public final void run() {
		launcherView.uiHandler.post(new LoadTimeoutRunnable(this));
	}
}

/*
 * UI-thread action for the load timeout. It ends the view with RESULT_LOADING_TIMEOUT and cancels
 * loadTimer.
 */
package com.zalnenia.union;

final class LoadTimeoutRunnable implements Runnable {
	private LoadTimeoutTask task;

	LoadTimeoutRunnable(LoadTimeoutTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.launcherView.viewFinished(OnLauncherStatusChangedListener.RESULT_LOADING_TIMEOUT);
		task.launcherView.loadTimer.cancel();			

	}
}

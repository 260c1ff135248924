/*
 * Runs once a second on skipTimer's thread. It only posts SkipCountdownRunnable to uiHandler,
 * keeping label updates on the UI thread.
 */
package com.zalnenia.union;

import java.util.TimerTask;

final class SkipCountdownTask extends TimerTask {
	LauncherView launcherView;
	SkipCountdownTask(LauncherView launcherView){
		this.launcherView=launcherView;
	}
	@Override
	public final void run(){		
		launcherView.uiHandler.post(new SkipCountdownRunnable(this));
	}
	
}

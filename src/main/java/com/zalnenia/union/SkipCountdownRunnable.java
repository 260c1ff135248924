/*
 * UI-thread half of the skip countdown. Each tick calls freshSkipTime, which updates the label and
 * ends the view after zero.
 */
package com.zalnenia.union;

final class SkipCountdownRunnable implements Runnable{
	private SkipCountdownTask task;
	
	SkipCountdownRunnable(SkipCountdownTask task){
		this.task=task;
	}
	
	@Override
	public final void run(){
		task.launcherView.freshSkipTime();
	}
}

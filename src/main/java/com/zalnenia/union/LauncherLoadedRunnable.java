/*
 * UI-thread step after the launcher page's script reports its images loaded. Unless the view has
 * finished, it schedules the fade-out and reports the loaded view through AdxlUnion.viewLoaded.
 */
package com.zalnenia.union;

final class LauncherLoadedRunnable implements Runnable{
	private LauncherJavaScriptInterface jsInterface;
	
	LauncherLoadedRunnable(LauncherJavaScriptInterface jsInterface){
		this.jsInterface=jsInterface;
	}
	
	@Override
	public final void run(){
		if(jsInterface.launcherView.finished)return;
		jsInterface.launcherView.loadingLauncherFinished();
		AdxlUnion.viewLoaded(jsInterface.launcherView);
		
	}
}

package com.zalnenia.union;

final class LauncherLoadedRunnable implements Runnable{
	private LauncherView$JavaScriptInterface jsInterface;
	
	LauncherLoadedRunnable(LauncherView$JavaScriptInterface jsInterface){
		this.jsInterface=jsInterface;
	}
	
	@Override
	public final void run(){
		if(jsInterface.launcherView.finished)return;
		jsInterface.launcherView.loadingLauncherFinished();
		AdxlUnion.viewLoaded(jsInterface.launcherView);
		
	}
}

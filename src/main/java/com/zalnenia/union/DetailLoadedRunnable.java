package com.zalnenia.union;

final class DetailLoadedRunnable implements Runnable{
	private LauncherView$JavaScriptInterface jsInterface;
	
	DetailLoadedRunnable(LauncherView$JavaScriptInterface jsInterface){
		this.jsInterface=jsInterface;
	}
	
	@Override
	public final void run(){
		if(jsInterface.launcherView.finished)return;
		jsInterface.launcherView.loadingDetailFinished();
	}
}

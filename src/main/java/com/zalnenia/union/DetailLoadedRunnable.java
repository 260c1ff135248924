/*
 * Posted to the UI thread when the detail page's script reports its images loaded. Unless the view
 * has finished, it starts hiding the loading overlay.
 */
package com.zalnenia.union;

final class DetailLoadedRunnable implements Runnable{
	private LauncherJavaScriptInterface jsInterface;
	
	DetailLoadedRunnable(LauncherJavaScriptInterface jsInterface){
		this.jsInterface=jsInterface;
	}
	
	@Override
	public final void run(){
		if(jsInterface.launcherView.finished)return;
		jsInterface.launcherView.loadingDetailFinished();
	}
}

package com.zalnenia.union;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class LauncherView$JavaScriptInterface {
	LauncherView launcherView ;
	LauncherView$JavaScriptInterface(LauncherView aview, Context context){
		launcherView=aview;
	}
	@JavascriptInterface
	public void launcherImageLoadAll(){
		launcherView.uiHandler.post(new LauncherLoadedRunnable(this));
	}
	@JavascriptInterface
	public void detailImageLoadAll(){
		launcherView.uiHandler.post(new DetailLoadedRunnable(this));
	}
}

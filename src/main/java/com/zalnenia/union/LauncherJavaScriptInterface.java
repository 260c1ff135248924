/*
 * Exposed to page scripts under the name androidCallback. Its @JavascriptInterface methods are
 * called off the UI thread, so each one only posts a runnable to uiHandler, which touches the
 * views.
 */
package com.zalnenia.union;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class LauncherJavaScriptInterface {
	LauncherView launcherView ;
	LauncherJavaScriptInterface(LauncherView launcherView, Context context){
		this.launcherView=launcherView;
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

/*
 * Runs on the UI thread half a second after the detail page reports loaded and hides the loading
 * text overlay. It does nothing once the view has finished.
 */
package com.zalnenia.union;

import android.util.Log;
import android.view.View;

final class DetailLoadingHider implements Runnable {
	private LauncherView launcherView;

	DetailLoadingHider(LauncherView launcherView) {
		this.launcherView = launcherView;
	}

	@Override
	public final void run() {
		if (launcherView.finished)return;
		launcherView.detailLoadingText.setVisibility(View.INVISIBLE);
		Log.i("loading", "加载结束.....");

	}
}

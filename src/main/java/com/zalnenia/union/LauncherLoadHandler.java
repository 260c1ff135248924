/*
 * Receives AdDetailParser's result on the thread that created it. With what=1 it syncs cookies,
 * loads the launcher URL into the WebView and focuses the detail button. Any other value ends the
 * view with RESULT_SERVER_ERROR.
 */
package com.zalnenia.union;

import android.os.Handler;
import android.os.Message;

final class LauncherLoadHandler extends Handler {
	private LauncherView launcherView;

	/**
	 * The no-argument Handler constructor binds to the creating thread's Looper, which is the
	 * thread that calls LauncherView.load.
	 */
	LauncherLoadHandler(LauncherView launcherView) {
		this.launcherView = launcherView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if(AdxlUnion.skipping)return;
		if (msg.what == 1) {
			LauncherView.syncCookies(launcherView.getContext(), this.launcherView.adDetail.getLauncherUrl());
			launcherView.webView.loadUrl(this.launcherView.adDetail
					.getLauncherUrl());
			launcherView.detailButton.requestFocus();
		} else {
			launcherView.viewFinished(OnLauncherStatusChangedListener.RESULT_SERVER_ERROR);
		}
	}

}

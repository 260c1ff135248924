/*
 * Runs on the UI thread one second after the launcher page reports loaded. It fades the static
 * launcher image out over 1000 ms, starts the skip countdown and enables the detail button. All of
 * this is skipped if the view has already finished.
 */
package com.zalnenia.union;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

final class LauncherFadeOutTask implements Runnable {
	private LauncherView launcherView;

	LauncherFadeOutTask(LauncherView launcherView) {
		this.launcherView = launcherView;
	}

	@Override
	public final void run() {
		if (launcherView.finished)return;
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(1000);
		launcherView.launcherImageView.startAnimation(animation);
		// The first countdown tick runs immediately (delay 0), then every 1000 ms.
		// skipCountdownTask can be scheduled only once.
		launcherView.skipTimer.schedule(launcherView.skipCountdownTask, 0, 1000);
		launcherView.launcherImageView.setVisibility(View.INVISIBLE);
		launcherView.detailButton.setEnabled(true);
		Log.i("loading", "加载结束.....");

	}
}

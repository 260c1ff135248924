/*
 * Ends the view with RESULT_SUCCESS as soon as skip is pressed, whether or not the countdown has
 * started. viewFinished stops both timers.
 */
package com.zalnenia.union;

import android.view.View;

final class SkipButtonClickListener implements View.OnClickListener {

	private LauncherView launcherView;
	SkipButtonClickListener(LauncherView launcherView) {
		this.launcherView = launcherView;
	}

	@Override
	public final void onClick(View v) {
		launcherView.viewFinished(OnLauncherStatusChangedListener.RESULT_SUCCESS);
	}

}

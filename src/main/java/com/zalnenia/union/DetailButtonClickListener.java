/*
 * Handles presses on the detail button, whose label doubles as its state. The first press opens
 * the detail page, stops the skip countdown and relabels the button to moreButtonText. Later
 * presses ask the loaded page's script to show more.
 */
package com.zalnenia.union;

import android.view.View;
import android.widget.Button;

final class DetailButtonClickListener implements View.OnClickListener {
	
	private LauncherView launcherView;
	DetailButtonClickListener(LauncherView launcherView) {
		this.launcherView = launcherView;
	}

	@Override
	public final void onClick(View v) {
		// Text equal to moreButtonText means the detail page was already opened, because only the
		// first-press branch below sets that label.
		if(((Button)v).getText().equals(launcherView.moreButtonText)){
			launcherView.webView.loadUrl("javascript:adxlShowMore.showMore();");
		}else{
			AdxlUnion.viewDetailClicked(launcherView);
			// adDetail stays null until AdDetailParser has run, so an early press reports the
			// click and stops the countdown but loads nothing.
			if (launcherView.adDetail != null) {
				launcherView.loadingDetail();
				launcherView.detailButton.setText(launcherView.moreButtonText);
				LauncherView.syncCookies(launcherView.getContext(), this.launcherView.adDetail
						.getDetailUrl());	
				launcherView.webView.loadUrl(this.launcherView.adDetail
						.getDetailUrl());
			}
			
			// Cancelling skipTimer keeps freshSkipTime from ending the view while the detail page
			// is open. The timer cannot be restarted afterwards.
			launcherView.skipTimer.cancel();
			launcherView.skipButton.setText(launcherView.skipButtonText);
		}
	}

}

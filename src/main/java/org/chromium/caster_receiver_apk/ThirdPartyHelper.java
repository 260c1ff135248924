/*
 * Registers the AdotHelper and MoreTvHelper modules while the browser starts. Once the browser is
 * ready, it asks the MoreTvHelper module to set up its script interface, relying on that earlier
 * registration.
 */
package org.chromium.caster_receiver_apk;

import org.chromium.caster_receiver_apk.SubModule.AdotHelper;
import org.chromium.caster_receiver_apk.SubModule.MoreTvHelper;

public class ThirdPartyHelper extends TvMainActivity.ModulesHelper {
	private static final String TAG = "ThirdPartyHelper";
	
	public ThirdPartyHelper(TvMainActivity main_activity) {
		super(main_activity);
	}
	
	@Override
	public void onBrowserStarting() {
		putModule("AdotHelper", new AdotHelper(tv_main_activity_));
		putModule("MoreTvHelper", new MoreTvHelper(tv_main_activity_));
	}
	
	@Override
	public void onBrowserReady() {
		((MoreTvHelper)getModule("MoreTvHelper")).settingScriptInterface();
	}
	
}

package org.chromium.caster_receiver_apk;

import org.chromium.caster_receiver_apk.SubModule.AutoUpdateTv;
import org.chromium.caster_receiver_apk.SubModule.CircleAnimView;
import org.chromium.caster_receiver_apk.SubModule.ImeView;
import org.chromium.caster_receiver_apk.SubModule.MenuLayoutView;
import org.chromium.caster_receiver_apk.SubModule.MousePointerView;
import org.chromium.caster_receiver_apk.SubModule.NativeAppWebLoader;
import org.chromium.caster_receiver_apk.SubModule.NetworkStatusUi;
import org.chromium.caster_receiver_apk.SubModule.StartupScreenControl;
import org.chromium.caster_receiver_apk.SubModule.TabQuickSwitchCover2;
import org.chromium.caster_receiver_apk.SubModule.TabSwitchingCover2;

/**
 * The screen's own parts above the pages: covers, loading circle, menu, pointer, network state,
 * startup screen, game loader and updates.
 */
public class UiHelper extends TvMainActivity.ModulesHelper {

	public UiHelper(TvMainActivity main_activity) {
		super(main_activity);
	}

	/**
	 * TvMainActivity calls this for every helper before any onBrowserReady, so these modules exist
	 * by the time the ready steps run.
	 */
	@Override
	public void onBrowserStarting() {
		// These modules go under short names. They are found with getModule("UiHelper", name), but
		// not by quickGet or the Class lookups, which use full class names.
		putModule("CircleAnimView", new CircleAnimView(tv_main_activity_));
		putModule("TabSwitchingCover2", new TabSwitchingCover2(tv_main_activity_));
		putModule("TabQuickSwitchCover2", new TabQuickSwitchCover2(tv_main_activity_));
		putModule("NetworkStatusUi", new NetworkStatusUi(tv_main_activity_));
		putModule("MenuLayoutView", new MenuLayoutView(tv_main_activity_));
		putModule("MousePointerView", new MousePointerView(tv_main_activity_));
		putModule("ImeView", new ImeView(tv_main_activity_));
		putModule("NativeAppWebLoader", new NativeAppWebLoader(tv_main_activity_));
		putModule("StartupScreenControl", new StartupScreenControl(tv_main_activity_));
		putModule("AutoUpdateTv", new AutoUpdateTv(tv_main_activity_));
	}

	// with the link service up, a new version is looked for in the background
	public void onSeldaNixClientBridgeInited() {
		((AutoUpdateTv) getModule("AutoUpdateTv")).StartCheckUpdate(true, false);
	}
}

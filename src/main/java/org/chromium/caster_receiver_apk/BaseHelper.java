/*
 * Registers the base utility modules of the TV main activity in three stages. The constructor
 * initialises the image resource manager with a main-looper handler. It then registers that
 * manager together with the debug, quick-getter and device UUID modules. onBrowserStarting adds
 * the IME visibility sensor for the content view container. onBrowserReady builds the user log
 * from the device name, the UUID and the version name, and exposes the UUID module to page
 * JavaScript as jDeviceUuid.
 */
package org.chromium.caster_receiver_apk;

import android.os.Handler;
import android.os.Looper;

import cn.seldanix.base.DebugHelper;
import cn.seldanix.basketball_game.R;
import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.DeviceUuidFactory;
import cn.seldanix.process_utils.ImageResourceManager;
import cn.seldanix.process_utils.ReleaseTvConfig;

import org.chromium.caster_receiver_apk.SubModule.NativeImeVisibleSensor;
import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.userlog.UserLog;

public class BaseHelper extends TvMainActivity.ModulesHelper {
	private static final String TAG = "BaseHelper";
	
	public BaseHelper(TvMainActivity main_activity) {
		super(main_activity);
		
		ImageResourceManager.initial(main_activity, new Handler(Looper.getMainLooper()));
		
		putModule("ImageResourceManager", ImageResourceManager.getInstance());
		putModule("DebugHelper", new DebugHelper(main_activity));
		putModule("QuickGetter", new QuickGetter());
		putModule("DeviceUuidFactory", new DeviceUuidFactory(main_activity));
	}
	
	@Override
	public void onBrowserStarting() {
		// Looks up the container view by id when the browser starts.
		putModule("NativeImeVisibleSensor", new NativeImeVisibleSensor(tv_main_activity_.findViewById(R.id.content_view_container)));
	}
	
	@Override
	public void onBrowserReady() {
        // Casts the DeviceUuidFactory module registered in the constructor to read the UUID, so
        // the constructor must have run before this point.
        putModule(
        		"UserLog", 
        		new UserLog(
        				tv_main_activity_, 
        				ReleaseTvConfig.getRealDeviceName(tv_main_activity_), 
        				0, 
        				((DeviceUuidFactory)getModule("DeviceUuidFactory")).getDeviceUuid(), 
        				CurrentAppVersion.getVerName(tv_main_activity_)));
        // Exposes the same DeviceUuidFactory instance to page scripts without requiring annotated
        // methods.
        QuickGetter.getContentViewProxy(tv_main_activity_).addJavascriptInterfaceNoAnnotation(
	    		(DeviceUuidFactory)getModule("DeviceUuidFactory"),
	    		"jDeviceUuid"
	    		);
	}
}

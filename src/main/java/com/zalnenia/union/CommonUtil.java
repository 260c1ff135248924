package com.zalnenia.union;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.DeviceUuidFactory;

/**
 * The host app's manifest meta-data and facts about the device, for the ad code.
 */
public class CommonUtil {

	// the host app's id at the ad server: meta-data ADXL_APP_ID, 0 when missing
	public static int getAdxlAppId(Activity activity) {
		Bundle meta = metaData(activity);
		return meta == null ? 0 : meta.getInt("ADXL_APP_ID", 0);
	}

	public static int getVersion(Context context) {
		return CurrentAppVersion.getVerCode(context);
	}

	// the host app's channel: meta-data ADXL_CHANNEL, "" when missing
	public static String getChannel(Context context) {
		Bundle meta = metaData(context);
		return meta == null ? "" : meta.getString("ADXL_CHANNEL", "");
	}

	public static String getGuid(Context context) {
		return new DeviceUuidFactory(context).getDeviceUuid();
	}

	public static String getDeviceName() {
		// "" when the platform gives no model.
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	// the splash is laid out for a 1920-wide screen
	public static int getTruePx(Activity activity, int px) {
		// Multiplies before dividing so integer division loses less. For example, 300 on a
		// 1280-wide screen gives 300 * 1280 / 1920 = 200.
		return px * activity.getResources().getDisplayMetrics().widthPixels / 1920;
	}

	public static float Px2Dp(Context context, int px) {
		// Divides by the screen density: 300 px at density 2.0 is 150 dp.
		return px / context.getResources().getDisplayMetrics().density;
	}

	private static Bundle metaData(Context context) {
		// A null context and a package that cannot be found both give null, which the callers turn
		// into their defaults.
		if (context == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

package com.renvanex.tenddata;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.DeviceUuidFactory;
import cn.seldanix.process_utils.SystemInfo;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import org.chromium.userlog.CommonFunc;

/**
 * What the agent knows of the device and the app; ids it keeps are in its own preferences.
 */
final class DeviceUtil {

	/**
	 * This field must be set before any call, because every method reads it.
	 */
	static Context context;

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("tcagent_device", Context.MODE_PRIVATE);
	}

	/**
	 * A stored id comes first. The UUID fallback is not written back here.
	 */
	static String getDeviceId() {
		String id = prefs().getString("device_id", null);
		return id != null ? id : new DeviceUuidFactory(context).getDeviceUuid();
	}

	static void setDeviceId(String deviceId) {
		prefs().edit().putString("device_id", deviceId).commit();
	}

	static String getLaunchId() {
		return prefs().getString("launch_id", "");
	}

	static void saveLaunchId(String launchId) {
		prefs().edit().putString("launch_id", launchId).commit();
	}

	static String getVersionName() {
		return CurrentAppVersion.getVerName(context);
	}

	static int getVersionCode() {
		return CurrentAppVersion.getVerCode(context);
	}

	/**
	 * If the package is missing, an empty PackageInfo is returned, so its install and update times
	 * read 0.
	 */
	private static PackageInfo packageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return new PackageInfo();
		}
	}

	static long getInstallTime() {
		return packageInfo().firstInstallTime;
	}

	static long getUpdateTime() {
		return packageInfo().lastUpdateTime;
	}

	static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Gives width x height in pixels, for example "1920x1080".
	 */
	static String getResolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * String.valueOf turns a null id into the text "null". Only an exception gives "".
	 */
	static String getImei() {
		try {
			return String.valueOf(telephony().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	static String getImsi() {
		try {
			return String.valueOf(telephony().getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	static String getMacAddress() {
		String mac = CommonFunc.getInstance().getMacAddress(context);
		return mac == null ? "" : mac;
	}

	/**
	 * Gives the hardware name and the core count, for example "<hardware> x4".
	 */
	static String getCpuInfo() {
		return Build.HARDWARE + " x" + Runtime.getRuntime().availableProcessors();
	}

	static String getMemoryInfo() {
		return String.valueOf(SystemInfo.getTotalMemory(context));
	}

	/**
	 * Gives free and total bytes of the app's files directory, as "free/total".
	 */
	static String getStorageInfo() {
		StatFs fs = new StatFs(context.getFilesDir().getPath());
		return fs.getAvailableBytes() + "/" + fs.getTotalBytes();
	}

	// the launchable apps: {uid, last update time}
	static Long[][] getActiveApps() {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		Long[][] result = new Long[apps.size()][];
		for (int i = 0; i < apps.size(); i++) {
			String name = apps.get(i).activityInfo.packageName;
			long updated = 0;
			try {
				updated = pm.getPackageInfo(name, 0).lastUpdateTime;
			} catch (PackageManager.NameNotFoundException e) {
				// uninstalled meanwhile
			}
			result[i] = new Long[] {(long) apps.get(i).activityInfo.applicationInfo.uid, updated};
		}
		return result;
	}

	/**
	 * The operator code is MCC (3 digits) then MNC. For example "31026" gives mcc "310" and mnc
	 * "26". Codes of 3 characters or fewer leave both "".
	 */
	static CarrierInfo getCarrierInfo() {
		CarrierInfo info = new CarrierInfo();
		try {
			TelephonyManager tm = telephony();
			info.name = String.valueOf(tm.getNetworkOperatorName());
			String operator = tm.getNetworkOperator();
			if (operator != null && operator.length() > 3) {
				info.mcc = operator.substring(0, 3);
				info.mnc = operator.substring(3);
			}
		} catch (Exception e) {
			// no telephony
		}
		return info;
	}

	/**
	 * Checks the calling process or this app's own grant.
	 */
	static boolean hasPermission(String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	static boolean isNetworkAvailable() {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only these two paths are checked.
	 */
	static boolean isRooted() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/**
	 * Gives lowercase hex MD5, 32 characters. If MD5 or UTF-8 is unavailable it falls back to the
	 * decimal String.hashCode.
	 */
	static String hash(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}
}

/*
 * Keeps a private copy of the bundled seldanix_sdk_core.dex asset under the app's data directory
 * and loads one class from it with a DexClassLoader to report the library's version. The
 * constructor first fixes the file paths from the type. Then ensureLocalDexFile copies the asset
 * again whenever the dex file, or the stamp file for the current app version and update time, is
 * missing. Only after that does loadLibrary build the loader, since it needs the file in place.
 * getLibInfoJson reads version constants from the loaded class by reflection unless
 * overrideLibInfo has supplied a replacement string.
 */
package com.seldanix.service_client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.seldanix.process_utils.DiskIOUtils;
import cn.seldanix.process_utils.MathProxy;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDexLibInfo {

	private static final String TAG = "LocalDexLibInfo";
	/**
	 * Copy buffer size of 65536 bytes; each outer pass of ensureLocalDexFile fills at most one
	 * buffer this size before writing it out.
	 */
	private static final int DATA_BLOCK = 0x10000;
	
	// 服务端dex加载
	public static final int TYPE_SERVER = 1;
	
	// 客户端dex加载
	public static final int TYPE_CLIENT = 2;
	
	private Context mContext;

	private String mLocalDexLibFolder;
	private String mLocalDexLibFile;
	/**
	 * Used both as the copy target and as the DexClassLoader path; for TYPE_SERVER it is
	 * /data/data/<package>/dex/seldanix_sdk_core_server.dex.
	 */
	private String mLocalDexLibFullPath;

	// 公开的类，存储库版本号
	private Class<?> mServiceSdkGlobalClass = null;
	
	// 覆盖的Json信息
	private String mOverridedLibInfo = null;
	
	public LocalDexLibInfo(Context ctx, int nType) {
		mContext = ctx;

		// 获取本地临时文件目录
		mLocalDexLibFolder = "/data/data/" + mContext.getPackageName()
				+ "/dex/";
		// 获取本地临时文件名称
		if (nType == TYPE_SERVER) {
			mLocalDexLibFile = "seldanix_sdk_core_server.dex";
		} else {
			// Any nType other than TYPE_SERVER, not only TYPE_CLIENT, picks this name; both names
			// are filled from the same asset.
			mLocalDexLibFile = "seldanix_sdk_core_client.dex";
		}
		// Must be set before the two calls below, which read it, as does the stamp file name built
		// from it.
		mLocalDexLibFullPath = mLocalDexLibFolder + mLocalDexLibFile;

		// 确保本地临时文件存在，同时版本要和Apk一致
		ensureLocalDexFile();

		// 加载共用库
		loadLibrary();
	}

	public String getLibPath() {
		return mLocalDexLibFullPath;
	}

	@SuppressWarnings("unused")
	public String getLibInfoJson() {
		// Any non-null override replaces the whole report, including the MD5 of the local file.
		if (mOverridedLibInfo != null) {
			return mOverridedLibInfo;
		}
		
		String ver_code = "0";
		String ver_name = "0.0.0.0";

		try {
			Field field = mServiceSdkGlobalClass.getField("SERVICE_VERCODE");
			Object oSvrVerCode = field.get(null);
			ver_code = (String) oSvrVerCode;
			
			field = mServiceSdkGlobalClass.getField("SERVICE_VERNAME");
			Object oSvrVerName = field.get(null);
			ver_name = (String) oSvrVerName;

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			String str = sw.toString();
			Log.e(TAG, "==========");
			Log.e(TAG, str);
			Log.e(TAG, "getLibInfoJson(): Class error");
		}

		JSONObject info_json = new JSONObject();
		// Returns null only when a JSON put fails; the MD5 entry is computed from the copied file
		// at mLocalDexLibFullPath.
		try {
			info_json.put("VersionCode", ver_code);
			info_json.put("VersionName", ver_name);
			info_json.put("LibFileMD5",
					MathProxy.getFileMd5(mLocalDexLibFullPath));
			info_json.put("PacakgeName", mContext.getPackageName());
		} catch (JSONException e) {
			Log.e(TAG, "getLibInfoJson(): JSON error");
			return null;
		}

		return info_json.toString();
	}
	
	// 覆盖库信息
	public void overrideLibInfo(String new_lib_info) {
		// Passing null restores the reflective version report, since getLibInfoJson only returns
		// early on a non-null value.
		mOverridedLibInfo = new_lib_info;
	}

	// 本地文件或时间戳不存在时，从assets复制并创建时间戳
	private void ensureLocalDexFile() {
		// The stamp name holds the app's versionCode and lastUpdateTime, so after an app update
		// the stamp for the new values is missing and the dex is copied again even though the file
		// exists.
		String time_stamp_file_name = getTimeStampFileName();

		boolean timer_ok = DiskIOUtils.isFileExist(time_stamp_file_name);
		boolean file_ok = DiskIOUtils.isFileExist(mLocalDexLibFullPath);
		if (timer_ok && file_ok) {
			return;
		}

		FileOutputStream fos = null;
		InputStream input = null;
		try {
			DiskIOUtils.createDir(mLocalDexLibFolder);
			fos = new FileOutputStream(new File(mLocalDexLibFullPath));
			input = mContext.getAssets().open("seldanix_sdk_core.dex");

			boolean bAllRead = false;
			while (!bAllRead) {
				// The inner loop keeps reading until the block is full or read returns -1, since
				// one read may return fewer bytes. Example: a 70000-byte asset gives one full
				// 65536-byte block, then a 4464-byte block ending at end of stream; a 65536-byte
				// asset ends with a pass that writes 0 bytes.
				byte[] content = new byte[DATA_BLOCK];
				int total_read = 0;
				while (total_read < DATA_BLOCK) {
					int left = DATA_BLOCK - total_read;
					int now_read = input.read(content, total_read, left);
					if (now_read == -1) {
						bAllRead = true;
						break;
					}
					total_read += now_read;
				}
				fos.write(content, 0, total_read);
			}

			// The stamp is created only after the whole copy completes; if an exception is thrown
			// first, the stamp stays missing and the next construction copies again.
			File tf = new File(time_stamp_file_name);
			tf.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "ensureLocalDexFile: IO error ");
		} catch (Exception e) {
			Log.e(TAG, "ensureLocalDexFile: lang error ");
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG,
							"ensureLocalDexFile: IO error when close output stream");
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG,
							"ensureLocalDexFile: IO error when close input stream");
				}
			}
		}
	}

	// 将相关库加载到ClassLoader
	private void loadLibrary() {
		String base_package_name = mContext.getPackageName();
		String app_dex_path = "/data/data/" + base_package_name + "/";

		String plugin_dex_path = mLocalDexLibFullPath;

		// The system class loader is the parent, so classes in the dex resolve through it rather
		// than through the app's own loader; app_dex_path is the optimized-output directory.
		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		ClassLoader dexClassLoader = new DexClassLoader(plugin_dex_path,
				app_dex_path, null, systemClassLoader);
		try {
			// On failure the field stays null, which getLibInfoJson handles by reporting default
			// versions.
			mServiceSdkGlobalClass = dexClassLoader
					.loadClass("org.chromium.content.browser.service_public.ServiceSdkGlobal");
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			String str = sw.toString();
			Log.e(TAG, "==========");
			Log.e(TAG, str);
			Log.e(TAG, "getLibInfoJson(): Class error");
		}

		// Calling getLibInfoJson here also computes the MD5 of the copied file just to log it.
		Log.d(TAG, "loadLibrary lib info=" + getLibInfoJson());
	}

	/**
	 * Falls back to the bare prefix ending in "-time-" when package info is missing, giving one
	 * fixed stamp name; otherwise versionCode 12 gives <dex path>-time-12-<lastUpdateTime>.
	 */
	private String getTimeStampFileName() {
		String TIMESTAMP_PREFIX = mLocalDexLibFullPath + "-time-";
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			if (pi == null) {
				return TIMESTAMP_PREFIX;
			}

			StringBuilder sb = new StringBuilder();
			sb.append(TIMESTAMP_PREFIX);
			sb.append(pi.versionCode);
			sb.append('-');
			sb.append(pi.lastUpdateTime);
			return sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return TIMESTAMP_PREFIX;
		}
	}

}

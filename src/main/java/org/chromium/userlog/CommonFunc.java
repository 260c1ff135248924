package org.chromium.userlog;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.seldanix.process_utils.DeviceUuidFactory;
import cn.seldanix.process_utils.HttpCommunication;
import cn.seldanix.process_utils.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One shared instance per process; it holds the device's addresses and sends the log requests.
 */
public class CommonFunc {

	private static final String TAG = "CommonFunc";
	private static final String SOHU_IP_SERVICE = "http://pv.sohu.com/cityjson?ie=utf-8";

	private static CommonFunc mInstance = null;

	private String mLocalIpAddress = "0.0.0.0";
	private String mPublicIpAddress = null;

	public static synchronized CommonFunc getInstance() {
		if (mInstance == null) {
			mInstance = new CommonFunc();
		}
		return mInstance;
	}

	// 读取整个文件，文件不存在时返回null
	public String readFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		// The buffer is sized from the length read here. Growth after this point is cut off, and a
		// shorter file stops at end of stream, so only total bytes are decoded.
		byte[] content = new byte[(int) file.length()];
		try {
			FileInputStream is = new FileInputStream(file);
			int total = 0;
			// read may return fewer bytes than asked for, so the loop runs until the buffer is
			// full or read returns -1.
			while (total < content.length) {
				int len = is.read(content, total, content.length - total);
				if (len == -1) {
					break;
				}
				total += len;
			}
			is.close();
			return new String(content, 0, total, "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "readFile(): IO error " + path);
			return null;
		}
	}

	// 后台发送一个GET请求，不关心结果
	public void sendLog(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Allows 10 s to connect and 10 s per read; a failure only writes a log line.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// getResponseCode sends the request and waits for the status; the body is
					// never read.
					Log.d(TAG, "sendLog(): " + conn.getResponseCode() + " " + url);
					conn.disconnect();
				} catch (IOException e) {
					Log.e(TAG, "sendLog(): failed " + e);
				}
			}
		}, "SendLog").start();
	}

	public String getMacAddress(Context ctx) {
		try {
			WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	// 从网卡读取MAC地址（有线优先）
	public String getMacAddress() {
		String mac = null;
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] hw = intf.getHardwareAddress();
				String name = intf.getName().toLowerCase();
				// Only eth* and wlan* interfaces with a hardware address count.
				if (hw == null || hw.length == 0 || (!name.startsWith("eth") && !name.startsWith("wlan"))) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : hw) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Each byte becomes two lowercase hex digits, so bytes 0x0A and 0xFF give
					// "0a:ff".
					sb.append(String.format("%02x", b & 0xff));
				}
				mac = sb.toString();
				// A wired match ends the search. A wlan match is kept, but a later eth interface
				// replaces it.
				if (name.startsWith("eth")) {
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getMacAddress(): " + e);
		}
		// Null when no interface matched or the listing failed.
		return mac;
	}

	// 后台向搜狐服务查询本机的公网IP
	public void getIpAddressBySohuService() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Takes the first "cip" field, so "cip": "x" gives x. With no match the
					// previous value stays.
					Matcher m = Pattern.compile("\"cip\"\\s*:\\s*\"([^\"]+)\"")
							.matcher(HttpCommunication.getFileStringFromServerNoCache(SOHU_IP_SERVICE));
					if (m.find()) {
						mPublicIpAddress = m.group(1);
					}
				} catch (Exception e) {
					Log.i(TAG, "getIpAddressBySohuService(): " + e);
				}
			}
		}, "SohuIp").start();
	}

	public String getDeviceName() {
		return SystemInfo.getSystemDeviceName();
	}

	public String getDeviceUuid(Context ctx) {
		return new DeviceUuidFactory(ctx).getDeviceUuid();
	}

	// 刷新本机局域网IP
	public void GetLocalIpAddress() {
		mLocalIpAddress = SystemInfo.getIPAddress(true);
	}

	public String getLocalIpAddress() {
		return mLocalIpAddress;
	}
}

package com.drarorix;

import android.util.Log;

import cn.seldanix.process_utils.HttpCommunication;

/**
 * getStringWith returns the trimmed body, or null on any failure.
 */
public class HttpEngine {

	// GET：返回服务器内容，失败返回null
	public static String getStringWith(String url) {
		try {
			// Any failure returns null, including a null body, which throws on trim.
			return HttpCommunication.getFileStringFromServerNoCache(url).trim();
		} catch (Exception e) {
			Log.e("HttpEngine", "getStringWith(): " + e);
			return null;
		}
	}
}

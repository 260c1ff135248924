package com.renvanex.tenddata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class AppUtil {

	// "WIFI", "MOBILE" ... or "NONE" without a connected network
	static String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return (info != null && info.isConnected()) ? info.getTypeName().toUpperCase() : "NONE";
		} catch (Exception e) {
			return "NONE";
		}
	}
}

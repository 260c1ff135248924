package com.renvanex.tenddata;

final class AppInfo {
	/**
	 * This field is static, so it is not among the "app" fields sent with a session.
	 */
	static String clientType = "";

	String packageName;
	String versionName;
	int versionCode;
	long initTime;
	String sdkVersion;
	String channel;
	long installTime;
	long updateTime;
	String groupId;
}

package org.chromium.userlog;

// 一条用户日志，按字段名序列化为JSON
public class LogInfo {
	/**
	 * Renaming a field changes its JSON key.
	 */
	public String mac;
	public String account_name;
	public String device_id;
	public String uuid;
	public int device_type;
	public int action;
	public String url;
	public String title;
	public String user_input_content;
	public float stay_duration;
	public String version;
	public String host_app_version;

	public LogInfo() {
	}
}

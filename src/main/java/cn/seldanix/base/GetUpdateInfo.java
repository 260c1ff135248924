package cn.seldanix.base;

import cn.seldanix.process_utils.HttpCommunication;

/**
 * Fetches update and version-detail text from the server, always without a cache.
 */
public class GetUpdateInfo {

	static final String TAG = "GetUpdateInfo";

	/**
	 * 从服务器获取远程更新文件的内容（不使用缓存）
	 * 
	 * @param path
	 */
	public static String getUpdataVerJSON(String path) throws Exception {
		return HttpCommunication.getFileStringFromServerNoCache(path);
	}
	
	/**
	 * 从服务器获取版本详情文件的内容（不使用缓存）
	 * 
	 * @param url
	 */
	public static String getVersionDetail(String url) throws Exception {
		return HttpCommunication.getFileStringFromServerNoCache(url);
	}

}

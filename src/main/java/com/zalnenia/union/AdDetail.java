/*
 * Value object pairing a launcher URL with a detail URL, plus a status set after construction.
 */
package com.zalnenia.union;

public class AdDetail {
	
	public static int STATUS_NORMAL = 1;
	public static int STATUS_CLOSED = 0;
	
	/**
	 * Starts at 0, equal to STATUS_CLOSED, until setStatus is called.
	 */
	private int status;
	
	private String launcherUrl;
	
	private String detailUrl;
	
	public AdDetail(String launcherUrl,String detailUrl){
		this.launcherUrl = launcherUrl;
		this.detailUrl = detailUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getLauncherUrl() {
		return launcherUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}

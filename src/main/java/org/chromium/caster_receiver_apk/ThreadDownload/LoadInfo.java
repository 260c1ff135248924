package org.chromium.caster_receiver_apk.ThreadDownload;

/**
 * The size of a download and how much of it is done.
 */
public class LoadInfo {
	/**
	 * The sizes are int, so a file of 2 GiB (2^31 bytes) or more cannot be described here.
	 */
	public final int fileSize;
	public final int complete;
	public final String url;

	public LoadInfo(int fileSize, int complete, String url) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.url = url;
	}
}

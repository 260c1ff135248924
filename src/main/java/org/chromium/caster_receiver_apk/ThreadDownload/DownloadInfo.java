package org.chromium.caster_receiver_apk.ThreadDownload;

/**
 * The part of a file that one download thread fetches, and how much of it is done.
 */
public class DownloadInfo {
	/**
	 * One object per download thread; startPos and endPos bound the part of the file that this
	 * thread fetches.
	 */
	private final int threadId;
	private final int startPos;
	private final int endPos;
	private final int compeleteSize;
	private final String url;
	private final String originUrl;
	private final String localPath;

	/**
	 * All fields are final, so recording more progress means building a new DownloadInfo with a
	 * changed compeleteSize.
	 */
	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url, String originUrl,
			String localPath) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.originUrl = originUrl;
		this.localPath = localPath;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public String getLocalPath() {
		return localPath;
	}
}

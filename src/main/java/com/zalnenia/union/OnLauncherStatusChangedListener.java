/*
 * Callback contract for the host app; finished receives one of these codes. In the code shown,
 * skip and the countdown's end send RESULT_SUCCESS, a failed ad fetch sends RESULT_SERVER_ERROR,
 * and the load timeout sends RESULT_LOADING_TIMEOUT.
 */
package com.zalnenia.union;

public interface OnLauncherStatusChangedListener {
	public static final int RESULT_SUCCESS=0;
	public static final int RESULT_SERVER_ERROR=1;
	public static final int RESULT_NETWORK_ERROR=2;
	public static final int RESULT_PRESS_BACK_BUTTON_BEFORE_LOADED=3;
	public static final int RESULT_INIT_ERROR=4;
	public static final int RESULT_LOADING_TIMEOUT=5;
	public static final int RESULT_MUTI_INSTANCE_ERROR=6;
	public void finished(int code);
	/**
	 * 回调该函数证明用户已经按过详情按钮
	 */
	public void detailClicked();
}

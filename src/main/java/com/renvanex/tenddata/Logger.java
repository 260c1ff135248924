package com.renvanex.tenddata;

import android.util.Log;

final class Logger {
	/**
	 * Everything is logged at info level under the tag "TCAgent".
	 */
	static void log(String where, String message) {
		Log.i("TCAgent", where + ": " + message);
	}
}

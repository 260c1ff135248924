/*
 * Declares a native method that hands network events, results and a Bundle to native code.
 */
package com.velmenex.mobile;

import android.os.Bundle;

/**
 * class for C++/java interactions
 */

public class NativeGameCenter
{
	public static native void onEventNative(long nativeGameCenterAddr, GameCenter gameCenter, int net_event,
			int net_result, Bundle bundle);
}

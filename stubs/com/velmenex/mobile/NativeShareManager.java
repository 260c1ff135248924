// Stand-in for the native game library's share callbacks: the game can't run here, so they only
// go to the log.
package com.velmenex.mobile;

import android.util.Log;

public class NativeShareManager {

    public static void onCompleteNative(long handle, ShareManager manager, int share_id) {
        Log.i("NativeShareManager", "complete " + share_id + " -> " + handle);
    }

    public static void onErrorNative(long handle, ShareManager manager, int share_id) {
        Log.i("NativeShareManager", "error " + share_id + " -> " + handle);
    }

    public static void onCancelNative(long handle, ShareManager manager, int share_id) {
        Log.i("NativeShareManager", "cancel " + share_id + " -> " + handle);
    }
}

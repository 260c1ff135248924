// Stand-in for the native game library's JNI entry points (libmain.so and its dependencies),
// which can't be had and can't run here. load() only looks the dependencies up; loadNativeApp()
// gives a handle for a library file that exists (0 for none); the other calls accept any handle,
// 0 included, and only go to the log.
package com.velmenex.mobile;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NativeApp {

    private static final String TAG = "NativeApp";
    private static final Map<Long, String> sLoaded = new HashMap<Long, String>();
    private static long sNextHandle = 1;

    public static void load(String[] dirs, String[] deps) {
        for (String dep : deps) {
            String found = null;
            for (String dir : dirs) {
                File f = new File(dir, System.mapLibraryName(dep));
                if (f.isFile()) {
                    found = f.getPath();
                    break;
                }
            }
            Log.i(TAG, "load(): dependency " + dep + (found == null ? " not found" : " at " + found));
        }
    }

    public static synchronized long loadNativeApp(String so_path, String func, NativeActivity activity, NativeView view,
            String internal_path, String external_path, int sdk, AssetManager assets) {
        if (!new File(so_path).isFile()) {
            return 0;
        }
        long handle = sNextHandle++;
        sLoaded.put(handle, so_path);
        Log.i(TAG, "loadNativeApp(): " + so_path + " entry " + func + " data " + internal_path + " -> handle " + handle);
        return handle;
    }

    public static synchronized void unloadNativeApp(long handle) {
        Log.i(TAG, "unloadNativeApp(): " + sLoaded.remove(handle));
    }

    private static void call(String what, long handle) {
        Log.d(TAG, what + "(" + handle + ")");
    }

    public static void onPauseNative(long handle) { call("onPause", handle); }
    public static void onResumeNative(long handle) { call("onResume", handle); }
    public static void onStartNative(long handle) { call("onStart", handle); }
    public static void onStopNative(long handle) { call("onStop", handle); }
    public static void onConfigurationChangedNative(long handle) { call("onConfigurationChanged", handle); }
    public static void onLowMemoryNative(long handle) { call("onLowMemory", handle); }
    public static void processWorksNative(long handle) { call("processWorks", handle); }

    public static void onNetworkConnectivityChanged(long handle, boolean online, int type) {
        Log.d(TAG, "onNetworkConnectivityChanged(" + handle + ", " + online + ", " + type + ")");
    }

    public static void onHeadsetStateChanged(long handle, String name, int state, int microphone) {
        Log.d(TAG, "onHeadsetStateChanged(" + handle + ", " + name + ", " + state + ", " + microphone + ")");
    }

    public static void onMessageBoxButtonClickedNative(long handle, int message_box_id, int button) {
        Log.d(TAG, "onMessageBoxButtonClicked(" + handle + ", " + message_box_id + ", " + button + ")");
    }
}

/*
 * Builds a JSON list of launchable apps and exposes it, together with an app launcher, to page
 * JavaScript through @JavascriptInterface methods. The constructor starts a worker thread that
 * queries launcher activities once and stores the result as a string in mAppList. Until the worker
 * finishes, the list is "" and every package counts as not installed. Launches are posted to a
 * handler on the thread that built this object. An app is left out when its label equals its
 * package name, when it is in mAppBlackList, or when it is a system app whose label has no
 * character above 0x80.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.alibaba.fastjson.JSONException;

import java.util.List;

import org.chromium.content.browser.JavascriptInterface;
import org.json.JSONArray;
import org.json.JSONObject;

public class SeldanixPackageManager {
    private final static String TAG = "SeldanixPackageManager";
    /**
     * Each entry is compared for exact equality with an activity's package name, and any match is
     * never listed.
     */
    public static final String[] mAppBlackList = {"com.coocaa.appstore", "com.android.soundrecorder", "com.google.android.apps.maps",
            "com.android.email", "com.android.mms", "com.android.contacts", "com.kiui6.set",
            "com.android.deskclock", "com.android.quicksearchbox", "com.android.gallery3d", "com.android.providers.downloads.ui",
            "com.android.music", "com.rk_itvui.allapp", "com.google.android.googlequicksearchbox", "com.google.android.calendar"};

    /**
     * Serialized JSON array such as [{"AppName":"Video","pname":"com.example.video"}]. Only the
     * worker thread writes it; the JavaScript-facing methods read it.
     */
    private String mAppList = "";
    private PackageManager mPackageManager;

    private Context mContext;
    private HandlerThread mSubWorker;
    private Handler mSubWorkerHandler;
    private Handler mMainThreadHandler = null;

    public SeldanixPackageManager(Context ctx) {
        mContext = ctx;
        mPackageManager = mContext.getPackageManager();

        // start a subworker, to do the IPC
        mSubWorker = new HandlerThread("SeldanixPackageManager_subWorker");
        mSubWorker.start();
        mSubWorkerHandler = new Handler(mSubWorker.getLooper());

        // Bound to the looper of the thread that constructs this object, so activities start on
        // that thread rather than on launchApp's calling thread.
        mMainThreadHandler = new Handler();

        // query the installed app list at first
        QueryInstalledAppList();
    }

    @JavascriptInterface
    public String getCompleteAppList() {
        return mAppList;
    }

    @JavascriptInterface
    public boolean isAppInstalled(String package_name) {
        // Matches the serialized "pname" fragment including its closing quote, so only an exact
        // package name matches. For example, "com.example" does not match "com.example.video".
        return mAppList.contains("\"pname\":\"" + package_name + "\"");
    }

    @JavascriptInterface
    public void launchApp(String package_name, String action, String uri) {
        Log.i(TAG, "launching "+ package_name);

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // an action from the page reaches only activities that take links from the web
                Intent it = action.isEmpty() ? mPackageManager.getLaunchIntentForPackage(package_name) :
                        new Intent(action, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
                // An empty action uses the package's launch intent. If there is no intent, or no
                // activity resolves it, nothing is started and no error reaches the page.
                if (it != null && it.resolveActivity(mPackageManager) != null) {
                    mContext.startActivity(it);
                }
            }
        });
    }

    private void QueryInstalledAppList() {
        mSubWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String package_name;
                    String app_name;
                    char[] app_name_char;
                    Intent mainIntent = new Intent("android.intent.action.MAIN", null);
                    mainIntent.addCategory("android.intent.category.LAUNCHER");
                    // Only activities declaring both MAIN and LAUNCHER are listed.
                    List<ResolveInfo> resolve_info_list = mPackageManager.queryIntentActivities(mainIntent, 0);

                    ResolveInfo resolve_info;
                    JSONArray app_array = new JSONArray();
                    JSONObject app_item = new JSONObject();
                    boolean in_black_list;

                    Log.i(TAG, "jdoe: app list size=" + resolve_info_list.size());

                    org.json.JSONObject json_item = new org.json.JSONObject();

                    for (int i = 0; i < resolve_info_list.size(); i++) {
                        resolve_info = resolve_info_list.get(i);
                        package_name = resolve_info.activityInfo.packageName;
                        app_name = resolve_info.loadLabel(mPackageManager).toString();
                        in_black_list = false;

                        // ignore the no-label apps
                        if (app_name.equals(package_name)) {
                            continue;
                        }

                        // ignore the blacklist
                        for (int bi = 0; bi < mAppBlackList.length; ++bi) {
                            if(mAppBlackList[bi].equals(package_name)) {
                                in_black_list = true;
                                break;
                            }
                        }
                        if (in_black_list) continue;

                        // ignore the system apps whose names are ASCII only
                        if ((resolve_info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ) {
                            app_name_char = app_name.toCharArray();
                            boolean only_english = true;
                            for (int ci = 0; ci < app_name_char.length; ++ci) {
                                // A label counts as English when no character is above 0x80. So a
                                // system app with an ASCII-only label is skipped, while a label
                                // containing any CJK character is kept.
                                if (app_name_char[ci] > 0x80) {
                                    only_english = false;
                                    break;
                                }
                            }
                            Log.i(TAG, "app_name=" + app_name + " only_english=" + only_english);
                            if (only_english) continue;
                        }

                        // A fresh JSONObject follows each put, so every array entry is its own
                        // object rather than one object added again and again.
                        app_item.put ("AppName", app_name);
                        app_item.put("pname", package_name);
                        app_array.put(app_item);
                        app_item = new JSONObject();
                    }
                    // Assigned once, after the loop; if a JSON error is thrown first, mAppList
                    // stays "".
                    mAppList = app_array.toString();
                } catch (JSONException e) {
                    Log.e(TAG, "QueryInstalledAppList(): JSON error");
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

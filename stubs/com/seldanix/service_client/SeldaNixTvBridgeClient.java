// Stand-in for the client of the separate link service (the "hall" app that phones connect to),
// whose real client ships in that service's SDK dex. Creation returns at once and the inited
// callback is posted to the main looper once "connected"; no phone is ever connected, and what
// is sent to a phone or asked of the service only goes to the log. String listeners are kept
// (per activity) so that a test can hand them a phone's message.
package com.seldanix.service_client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class SeldaNixTvBridgeClient {

    private static final String TAG = "SeldaNixTvBridgeClient";

    static final Map<Context, SeldaNixTvBridgeClient> sClients = new WeakHashMap<Context, SeldaNixTvBridgeClient>();

    public static class ControlPageSetting {
        final String mUrl;
        final String mVersionName;
        final Map<String, String> mValues = new HashMap<String, String>();

        public ControlPageSetting(String url, String version_name) {
            mUrl = url;
            mVersionName = version_name;
        }

        public void addSettingValue(String key, String value) {
            mValues.put(key, value);
        }
    }

    public interface StringListener {
        void onStringEvent(String listen_string, String value);
    }

    public interface ForceCloseActivityEventListener {
        boolean onForceCloseActivity();
    }

    final List<StringListener> mStringListeners = new ArrayList<StringListener>();
    private final Activity mActivity;
    private final String mContentId;
    private final Runnable mInitedCallback;
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private ControlPageSetting mControlPage;
    private boolean mAutoConnect = true;

    private SeldaNixTvBridgeClient(Activity activity, String content_id, ControlPageSetting setting, Runnable inited_callback) {
        mActivity = activity;
        mContentId = content_id;
        mControlPage = setting;
        mInitedCallback = inited_callback;
    }

    public static SeldaNixTvBridgeClient createSeldaNixTvBridgeInActivity(Activity activity, String content_id,
            ControlPageSetting setting, Runnable inited_callback) {
        final SeldaNixTvBridgeClient client = new SeldaNixTvBridgeClient(activity, content_id, setting, inited_callback);
        sClients.put(activity, client);
        client.mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (client.mAutoConnect) {
                    client.connected();
                }
            }
        });
        return client;
    }

    public void disableAutoConnectToService() {
        mAutoConnect = false;
    }

    public void manualConnectToService() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                connected();
            }
        });
    }

    private void connected() {
        Log.i(TAG, "connected to the link service for " + mContentId + ", control page " + mControlPage.mUrl);
        if (mInitedCallback != null) {
            mInitedCallback.run();
        }
    }

    public void setActivityReadyStatusDelayed() {
        Log.i(TAG, "setActivityReadyStatusDelayed()");
    }

    public void setForceCloseActivityEventListener(ForceCloseActivityEventListener listener) {
        // the service never force-closes an activity here
    }

    public void indicateActivitySwitching() {
        Log.i(TAG, "indicateActivitySwitching()");
    }

    public void disconnectFromService() {
        sClients.remove(mActivity);
        mStringListeners.clear();
        Log.i(TAG, "disconnectFromService()");
    }

    public void addStringListener(StringListener listener) {
        mStringListeners.add(listener);
    }

    public void sendStringToPhone(String value) {
        Log.i(TAG, "sendStringToPhone: " + value);
    }

    public boolean isPhoneConnected() {
        return false;
    }

    public void changeControlPage(ControlPageSetting setting) {
        mControlPage = setting;
        Log.i(TAG, "changeControlPage: " + setting.mUrl);
    }

    public String getServiceVerName() {
        try {
            return new JSONObject(getLibInfo()).optString("VersionName");
        } catch (Exception e) {
            return "";
        }
    }

    public String getLibInfo() {
        return new LocalDexLibInfo(mActivity, LocalDexLibInfo.TYPE_CLIENT).getLibInfoJson();
    }

    public void downloadFile(String url, String suggest_file_name, String move_to_folder, Object listener,
            int speed_limit_kbs, int thread_max, boolean renew) {
        Log.i(TAG, "downloadFile: " + url + " -> " + move_to_folder + "/" + suggest_file_name);
    }

    public void installWebFile(String url, String apk_file_name, int speed_limit_kbs, int thread_max, boolean renew) {
        Log.i(TAG, "installWebFile: " + url + " as " + apk_file_name);
    }

    public void showWebView(String url) {
        Log.i(TAG, "showWebView: " + url);
    }

    public void destroyWebView(Object listener) {
        Log.i(TAG, "destroyWebView()");
    }

    public void showPhoneIntroduce() {
        Log.i(TAG, "showPhoneIntroduce()");
    }

    public void hidePhoneIntroduce() {
        Log.i(TAG, "hidePhoneIntroduce()");
    }

    public void enableMultiPlayers(String client_var_name, String client_file_name, String json_params) {
        Log.i(TAG, "enableMultiPlayers: " + client_var_name + " " + client_file_name + " " + json_params);
    }

    public void disableMultiPlayers() {
        Log.i(TAG, "disableMultiPlayers()");
    }
}

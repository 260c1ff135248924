package org.chromium.caster_receiver_apk.SubModule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.json.JSONObject;

/**
 * Whether the TV is online, and which network it uses, as the pages ask it.
 */
public class NetworkStatusUi {

    private static final String TAG = "NetworkStatusUi";

    private final TvMainActivity mActivity;

    public NetworkStatusUi(TvMainActivity activity) {
        mActivity = activity;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkOK() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public void notifyHomepageReady() {
        Log.i(TAG, "home page ready, network ok=" + isNetworkOK());
    }

    // tells the page the network type ("WIFI", "ETHERNET", ... or "NONE")
    public void tiggerNetworkTypeReport() {
        NetworkInfo info = activeNetwork();
        String type = (info != null && info.isConnected()) ? info.getTypeName().toUpperCase() : "NONE";
        QuickGetter.getContentViewProxy(mActivity).evaluateJavaScript(
                "AppContextReciever.onNetworkTypeReport(" + JSONObject.quote(type) + ")");
    }
}

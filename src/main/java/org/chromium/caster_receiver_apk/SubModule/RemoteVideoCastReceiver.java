package org.chromium.caster_receiver_apk.SubModule;

import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web video that the phone casts to the TV (pin "RVC_"): {"url":..,"title":..} plays in the page.
 */
public class RemoteVideoCastReceiver extends CastLinkerReceiverPin {

    private static final String TAG = "RemoteVideoCastReceiver";
    private final ContentViewProxy mContentViewProxy;

    public RemoteVideoCastReceiver(TvMainActivity activity, ContentViewProxy content_view_proxy) {
        super(activity, "RVC_");
        mContentViewProxy = content_view_proxy;
    }

    @Override
    protected void onConnected() {
        Log.i(TAG, "onConnected");
    }

    @Override
    protected void onDisconnect() {
        Log.i(TAG, "onDisconnect");
    }

    @Override
    protected void onMessage(String msg) {
        try {
            JSONObject video = new JSONObject(msg);
            mContentViewProxy.evaluateJavaScript("playRemoteVideo(" + JSONObject.quote(video.getString("url")) + ")");
            UserLog.packUserLogMessage(UserLog.USER_ACTION_CAST_VIDEO, 0, video.getString("url"), video.optString("title"), "", true);
        } catch (JSONException e) {
            Log.e(TAG, "onMessage(): bad message " + msg);
        }
    }
}

package org.chromium.caster_receiver_apk.SubModule;

import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's own pictures, videos and music, cast to the TV (pin "RLR_"):
 * {"type":"image|video|audio","url":..} is shown or played by the page.
 */
public class RemoteLocalResourceReceiver extends CastLinkerReceiverPin {

    private static final String TAG = "RemoteLocalResourceReceiver";
    private final ContentViewProxy mContentViewProxy;

    public RemoteLocalResourceReceiver(TvMainActivity activity, ContentViewProxy content_view_proxy) {
        super(activity, "RLR_");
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
            JSONObject resource = new JSONObject(msg);
            String type = resource.getString("type");
            String url = JSONObject.quote(resource.getString("url"));
            if (type.equals("image")) {
                mContentViewProxy.evaluateJavaScript("showRemoteImage(" + url + ")");
                UserLog.packUserLogMessage(UserLog.USER_ACTION_LOCAL_IMAGE_CAST_START, 0, resource.getString("url"), "", "", true);
            } else if (type.equals("video")) {
                mContentViewProxy.evaluateJavaScript("playRemoteVideo(" + url + ")");
                UserLog.packUserLogMessage(UserLog.USER_ACTION_LOCAL_VIDEO_CAST_START, 0, resource.getString("url"), "", "", true);
            } else if (type.equals("audio")) {
                mContentViewProxy.evaluateJavaScript("playRemoteAudio(" + url + ")");
                UserLog.packUserLogMessage(UserLog.USER_ACTION_LOCAL_AUDIO_CAST_START, 0, resource.getString("url"), "", "", true);
            }
        } catch (JSONException e) {
            Log.e(TAG, "onMessage(): bad message " + msg);
        }
    }
}

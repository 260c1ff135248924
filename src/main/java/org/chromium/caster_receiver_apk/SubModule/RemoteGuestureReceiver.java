package org.chromium.caster_receiver_apk.SubModule;

import android.util.Log;

import cn.seldanix.process_utils.SystemInfo;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewCore;
import org.chromium.content.browser.ContentViewProxy;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves the mouse pointer over the page for the remote's D-pad and the phone's touch pad:
 * {"type":"MOUSE_ON","MaxX","MaxY"} gives the size of the pad, "MOUSE_MOVE" moves by dx, dy on
 * it and "MOUSE_OFF" hides it.
 */
public class RemoteGuestureReceiver implements ContentViewProxy.ContentChangeListener {

    private static final String TAG = "RemoteGuestureReceiver";

    public interface DirectControlClient {
        void deliverRemoteControlInfo(String json);
    }

    private final TvMainActivity mActivity;
    private double mScaleX = 1.0;
    private double mScaleY = 1.0;
    private boolean mMouseOn = false;

    private final DirectControlClient mDirectControlClient = new DirectControlClient() {
        @Override
        public void deliverRemoteControlInfo(String json) {
            RemoteGuestureReceiver.this.deliverRemoteControlInfo(json);
        }
    };

    public RemoteGuestureReceiver(TvMainActivity activity, ContentViewProxy content_view_proxy,
            BrowserNavigationDelegate navigation_delegate) {
        mActivity = activity;
    }

    public DirectControlClient getDirectControlClient() {
        return mDirectControlClient;
    }

    private MousePointerView pointer() {
        return (MousePointerView) mActivity.getModule("UiHelper", "MousePointerView");
    }

    public void deliverRemoteControlInfo(String json) {
        try {
            JSONObject info = new JSONObject(json);
            String type = info.getString("type");
            if (type.equals("MOUSE_ON")) {
                SystemInfo.ScreenInfo screen = SystemInfo.getScreenInfo();
                if (info.optInt("MaxX") > 0 && info.optInt("MaxY") > 0) {
                    mScaleX = (double) screen.ScreenWidth / info.getInt("MaxX");
                    mScaleY = (double) screen.ScreenHeight / info.getInt("MaxY");
                }
                setMouseOn(true);
                pointer().showing();
            } else if (type.equals("MOUSE_MOVE")) {
                pointer().moveBy((int) (info.getInt("dx") * mScaleX), (int) (info.getInt("dy") * mScaleY));
            } else if (type.equals("MOUSE_OFF")) {
                setMouseOn(false);
            }
        } catch (JSONException e) {
            Log.e(TAG, "deliverRemoteControlInfo(): bad info " + json);
        }
    }

    // a held key or a finger on the pad let go: the move ends
    public void deliverRemoteControllBreak() {
        Log.d(TAG, "deliverRemoteControllBreak()");
    }

    private void setMouseOn(boolean on) {
        if (on == mMouseOn) {
            return;
        }
        mMouseOn = on;
        if (!on) {
            pointer().setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void onContentViewChange(ContentViewCore content_view_core) {
        setMouseOn(false);
    }
}

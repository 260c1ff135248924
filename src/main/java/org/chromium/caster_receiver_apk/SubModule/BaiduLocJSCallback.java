package org.chromium.caster_receiver_apk.SubModule;

import cn.seldanix.baidulocation.BaiduLoc;

import java.util.ArrayList;
import java.util.List;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;

/**
 * Hands the device's location to the page functions that asked for it: listener(location).
 */
public class BaiduLocJSCallback implements BaiduLoc.LocationCallback {

    private final ContentViewProxy mContentViewProxy;
    private final List<String> mJsListeners = new ArrayList<String>();

    public BaiduLocJSCallback(TvMainActivity activity, ContentViewProxy content_view_proxy) {
        mContentViewProxy = content_view_proxy;
    }

    /**
     * A function asked twice is still called only once per location.
     */
    public synchronized void addJSListener(String js_listener) {
        if (!mJsListeners.contains(js_listener)) {
            mJsListeners.add(js_listener);
        }
    }

    @Override
    public synchronized void onReceiveLocation(String location_json) {
        for (String listener : mJsListeners) {
            // location_json goes into the call as it is, giving listener({...}).
            mContentViewProxy.evaluateJavaScript(listener + "(" + location_json + ")");
        }
        // Each listener hears only the next location and must ask again for another one.
        mJsListeners.clear();
    }
}

package org.chromium.caster_receiver_apk.SubModule;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.JavascriptInterface;

/**
 * What the page may ask of the link to the phone (jLinkerControl).
 */
public class LinkerControl {

    private final SeldaNixTvBridgeClient mClient;

    /**
     * The bridge client is asked on every call. Nothing is kept here.
     */
    public LinkerControl(TvMainActivity activity, SeldaNixTvBridgeClient client) {
        mClient = client;
    }

    @JavascriptInterface
    public boolean isPhoneConnected() {
        return mClient.isPhoneConnected();
    }

    @JavascriptInterface
    public String getServiceVerName() {
        return mClient.getServiceVerName();
    }
}

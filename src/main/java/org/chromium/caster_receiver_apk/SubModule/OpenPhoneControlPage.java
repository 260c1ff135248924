package org.chromium.caster_receiver_apk.SubModule;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.JavascriptInterface;

/**
 * Lets the page open its own control page on the phone (jOpenPhoneControl).
 */
public class OpenPhoneControlPage {

    private final SeldaNixTvBridgeClient mClient;

    public OpenPhoneControlPage(TvMainActivity activity, SeldaNixTvBridgeClient client) {
        mClient = client;
    }

    @JavascriptInterface
    public void openControlPage(String url, String version_name) {
        mClient.changeControlPage(new SeldaNixTvBridgeClient.ControlPageSetting(url, version_name));
    }
}

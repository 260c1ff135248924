package org.chromium.caster_receiver_apk.SubModule;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.JavascriptInterface;
import org.json.JSONObject;

/**
 * JSON messages between the TV's page and the phone: the page sends with
 * jTVMessageSender.sendMessage, the phone's arrive at AppContextReciever.onPhoneMessage.
 */
public class RemoteJsonReceiver {

    private final TvMainActivity mActivity;

    public RemoteJsonReceiver(TvMainActivity activity, final ContentViewProxy content_view_proxy) {
        mActivity = activity;
        QuickGetter.getSeldaNixTvBridgeClient(activity).addStringListener(new SeldaNixTvBridgeClient.StringListener() {
            @Override
            public void onStringEvent(String listen_string, String value) {
                content_view_proxy.evaluateJavaScript("AppContextReciever.onPhoneMessage(" + JSONObject.quote(value) + ")");
            }
        });
    }

    @JavascriptInterface
    public void sendMessage(String json) {
        QuickGetter.getSeldaNixTvBridgeClient(mActivity).sendStringToPhone(json);
    }
}

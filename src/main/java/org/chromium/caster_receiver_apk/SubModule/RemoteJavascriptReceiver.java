package org.chromium.caster_receiver_apk.SubModule;

import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.JavascriptInterface;

/**
 * Script from the phone's control page runs in the TV's page (pin "RJs_"); the page answers
 * through jRemoteJavascriptReceiver.sendToPhone.
 */
public class RemoteJavascriptReceiver extends CastLinkerReceiverPin {

    private static final String TAG = "RemoteJavascriptReceiver";
    private final ContentViewProxy mContentViewProxy;

    public RemoteJavascriptReceiver(TvMainActivity activity, ContentViewProxy content_view_proxy) {
        super(activity, "RJs_");
        mContentViewProxy = content_view_proxy;
    }

    @JavascriptInterface
    public void sendToPhone(String msg) {
        sendMessageToSender(msg);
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
    protected void onMessage(String script) {
        mContentViewProxy.evaluateJavaScript(script);
    }
}

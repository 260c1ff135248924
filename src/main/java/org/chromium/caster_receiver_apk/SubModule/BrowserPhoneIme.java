/*
 * Connects the browser's content view to a phone-side remote keyboard. It answers the content
 * view's queries about the remote IME and the phone connection, and starts the IME with a receiver
 * that forwards typed text and editor actions to the current content view's gesture receiver. On a
 * content view change it stops the IME and registers itself with the proxy's current view. Most
 * calls look up the IME singleton or content view fresh each time and return false or do nothing
 * when it is absent.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.util.Log;

import com.seldanix.service_client.ImeReceiverPin;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewCore;
import org.chromium.content.browser.ContentViewProxy;

public class BrowserPhoneIme implements ContentViewCore.PhoneImeClient, ContentViewProxy.ContentChangeListener {
    private static final String TAG = "BrowserPhoneIme";
    private TvMainActivity mActivity;

    public BrowserPhoneIme(TvMainActivity mainActivity) {
        mActivity = mainActivity;
    }

    @Override
    public boolean isRemoteImeWorking() {
        ImeReceiverPin ime = ImeReceiverPin.getInstance(mActivity);
        // Reports false when no IME instance is available.
        return (ime != null) ? ime.isRemoteImeWorking() : false;
    }

    @Override
    public void stopRemoteIme() {
        ImeReceiverPin ime = ImeReceiverPin.getInstance(mActivity);
        if (ime != null) {
            ime.stopRemoteIme();
        }
    }

    @Override
    public boolean isPhoneConnected() {
        // The bridge client is fetched twice; it counts as not connected when absent.
        return (QuickGetter.getSeldaNixTvBridgeClient(mActivity) != null) ? QuickGetter
                .getSeldaNixTvBridgeClient(mActivity).isPhoneConnected() : false;
    }

    @Override
    public void startRemoteIme(String originText) {
        Log.i(TAG, "startRemoteIme(): origin_text=" + originText);

        ImeReceiverPin ime = ImeReceiverPin.getInstance(mActivity);
        if (ime != null) {
            ime.startRemoteIme(originText, mWebCoreImeActionReceiver);
        }
    }

    /**
     * Every event looks up the content view again, so text goes to whichever view is current when
     * it arrives, and is dropped when there is none.
     */
    private ImeReceiverPin.ImeActionReceiver mWebCoreImeActionReceiver = new ImeReceiverPin.ImeActionReceiver() {
        @Override
        public void sendImeTextEvent(String text, int start_index,
                int delete_char_number) {
            if (contentViewController() != null) {
                contentViewController().sendRemoteImeText(text, start_index,
                        delete_char_number);
            }
        }

        @Override
        public void sendImePerformAction(int editor_action_code) {
            if (contentViewController() != null) {
                contentViewController().sendRemoteImeEditorAction(
                        editor_action_code);
            }
        }
    };

    @Override
    public void onContentViewChange(ContentViewCore content_view_core) {
        // force stop remote IME on ContentView change
        stopRemoteIme();

        // set new ContentViewCore as new IME client
        if (content_view_core != null) {
            // Registers through the proxy's current ContentViewCore rather than the parameter, so
            // the parameter only decides whether registration happens.
            contentViewController().setPhoneImeClient(this);
        }
    }

    private ContentViewCore.CustomGuestureReceiver contentViewController() {
        ContentViewProxy content_view_proxy = QuickGetter
                .getContentViewProxy(mActivity);

        // Null when the proxy has no ContentViewCore yet.
        return (content_view_proxy.getContentViewCore() != null) ? content_view_proxy
                .getContentViewCore().getCustomGuestureReceiver()
                : null;
    }
}

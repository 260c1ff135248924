package org.chromium.caster_receiver_apk.SubModule;

import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

import java.util.ArrayList;
import java.util.List;

import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * The phone's direct channel for gestures (pin "S_D_"): what comes in goes to its listeners.
 */
public class CastLinkerSocketDReceiver extends CastLinkerReceiverPin {

    private static final String TAG = "CastLinkerSocketDReceiver";

    public interface MessageListener {
        void onMessage(String msg);
    }

    /**
     * Listeners are never removed. Each one hears every message, in the order they were added.
     */
    private final List<MessageListener> mListeners = new ArrayList<MessageListener>();

    public CastLinkerSocketDReceiver(TvMainActivity activity) {
        // The pin names the channel this receiver listens on.
        super(activity, "S_D_");
    }

    public void addMessageListener(MessageListener listener) {
        mListeners.add(listener);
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
        // add does not check for duplicates, so a listener added twice hears each message twice.
        for (MessageListener listener : mListeners) {
            listener.onMessage(msg);
        }
    }
}

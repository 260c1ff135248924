// Stand-in for the link service SDK's pin: a named channel between a phone and this activity.
// No phone ever connects here, so onConnected never runs and what is sent only goes to the log;
// pins are kept so that a test can hand one a phone's message.
package com.seldanix.service_client;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class CastLinkerReceiverPin {

    static final List<CastLinkerReceiverPin> sPins = new ArrayList<CastLinkerReceiverPin>();

    final Context mContext;
    final String mPinId;

    public CastLinkerReceiverPin(Context ctx, String pin_id) {
        mContext = ctx;
        mPinId = pin_id;
        sPins.add(this);
    }

    protected abstract void onConnected();

    protected abstract void onDisconnect();

    protected abstract void onMessage(String msg);

    public boolean isConnected() {
        return false;
    }

    public void sendMessageToSender(String msg) {
        Log.i("CastLinkerReceiverPin", mPinId + " to phone: " + msg);
    }
}

package com.seldanix.service_client;

import android.content.Context;

import java.util.ArrayList;

/** Test helper: plays the phone on the link-service stand-in. */
public final class Phone {
    private Phone() {}

    /** A string from the phone, handed to the listeners of the activity's bridge client. */
    public static void sendString(Context activity, String value) {
        // Loops over a copy, so a listener that adds or drops listeners while handling the string
        // does not disturb the loop. The activity must already have a bridge client.
        for (SeldaNixTvBridgeClient.StringListener l
                : new ArrayList<>(SeldaNixTvBridgeClient.sClients.get(activity).mStringListeners)) {
            l.onStringEvent("", value);
        }
    }

    /** A message from the phone on the pin with this id. */
    public static void sendToPin(Context activity, String pinId, String msg) {
        // Only pins of this activity with exactly this id get the message. A copy again keeps the
        // loop steady if pins change during the callback.
        for (CastLinkerReceiverPin pin : new ArrayList<>(CastLinkerReceiverPin.sPins)) {
            if (pin.mContext == activity && pin.mPinId.equals(pinId)) {
                pin.onMessage(msg);
            }
        }
    }
}

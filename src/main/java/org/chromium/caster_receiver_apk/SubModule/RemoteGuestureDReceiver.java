package org.chromium.caster_receiver_apk.SubModule;

import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * The phone's gestures on the direct channel go to the pointer's client.
 */
public class RemoteGuestureDReceiver {

    public RemoteGuestureDReceiver(TvMainActivity activity, CastLinkerSocketDReceiver socket_receiver,
            final RemoteGuestureReceiver.DirectControlClient client) {
        socket_receiver.addMessageListener(new CastLinkerSocketDReceiver.MessageListener() {
            @Override
            public void onMessage(String msg) {
                client.deliverRemoteControlInfo(msg);
            }
        });
    }
}

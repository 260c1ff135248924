// Stand-in for the link service SDK's remote IME pin (the phone as a keyboard for web fields).
// With no phone connected the remote IME never starts.
package com.seldanix.service_client;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class ImeReceiverPin {

    public interface ImeActionReceiver {
        void sendImeTextEvent(String text, int start_index, int delete_char_number);

        void sendImePerformAction(int editor_action_code);
    }

    private static ImeReceiverPin mInstance = null;

    private View mImeControlView = null;

    public static synchronized ImeReceiverPin getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new ImeReceiverPin();
        }
        return mInstance;
    }

    public void setImeControlView(View ime_control_view) {
        mImeControlView = ime_control_view;
    }

    public void startRemoteIme(String origin_text, ImeActionReceiver receiver) {
        Log.i("ImeReceiverPin", "startRemoteIme(): no phone to type on, origin text=" + origin_text);
    }

    public boolean isRemoteImeWorking() {
        return false;
    }

    public void stopRemoteIme() {
    }
}

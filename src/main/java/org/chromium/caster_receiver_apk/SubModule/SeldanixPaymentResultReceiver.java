package org.chromium.caster_receiver_apk.SubModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the pay service's results for the page's payment (action = the page's app id) and hands
 * the final one on: paid "ok", timed out "expired", failed "failed", pay screen left "close".
 * The states on the way (open, locked) are not results.
 */
public class SeldanixPaymentResultReceiver extends BroadcastReceiver {

    private static final int ERROR_TIMEOUT = 10009;

    @Override
    public void onReceive(Context context, Intent intent) {
        String result;
        int error_code = intent.getIntExtra("errorcode", 0);
        if ("onpause".equals(intent.getStringExtra("type"))) {
            result = "close";
        } else if (intent.getBooleanExtra("result", false)) {
            if (!"3".equals(intent.getStringExtra("paytokenstatus"))) {
                return;
            }
            result = "ok";
        } else {
            result = (error_code == ERROR_TIMEOUT) ? "expired" : "failed";
        }
        SeldanixPaymentManager.getInstance().sendRechargeMessage(result, String.valueOf(error_code),
                intent.getStringExtra("errorcomment"));
    }
}

package com.seldanix.broadcaster;

import android.content.Context;
import android.content.Intent;

import com.seldanix.data.RechargeBroadcastData;

/**
 * Broadcasts of the pay service to the payment screen (PayBroadcastReceiver), kept inside this
 * package.
 */
public class PayInternalBroadcaster {

    private Context mContext;

    private PayInternalBroadcaster(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PayInternalBroadcaster getInstance(Context context) {
        return new PayInternalBroadcaster(context);
    }

    /**
     * The package is limited to this app, so only receivers inside it get these broadcasts.
     */
    private void send(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * These are the result extras shared by the recharge broadcasts. Only the result broadcast
     * adds "appkey".
     */
    private Intent result(String action, RechargeBroadcastData data) {
        return new Intent(action)
                .putExtra("serialnumber", data.getSerialNumber())
                .putExtra("result", data.getResult())
                .putExtra("errorcode", data.getErrorCode())
                .putExtra("errorcomment", data.getErrorComment());
    }

    public void sendRechargeResultBroadcast(RechargeBroadcastData data) {
        send(result("recharge_new", data).putExtra("appkey", data.getAppKey()));
    }

    public void sendRechargeLockedBroadcast(RechargeBroadcastData data) {
        send(result("recharge_locked_new", data));
    }

    /**
     * payurl goes into extra "recharge_url", and tel into extra "tel".
     */
    public void sendShowRechargeInfoBroadcast(String payurl, String tel) {
        send(new Intent("show_info_new").putExtra("recharge_url", payurl).putExtra("tel", tel));
    }

    public void sendTokenUpdateBroadcast(String token) {
        send(new Intent("update_token_new").putExtra("token", token));
    }
}

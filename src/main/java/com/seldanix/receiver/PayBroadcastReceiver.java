/*
 * Turns pay broadcasts into calls on the MessageSender singleton, choosing the call by comparing
 * the intent's action, ignoring case, against five fixed names; any other action is dropped
 * without effect. Recharge results and lock results are copied from intent extras into a fresh
 * RechargeBroadcastData, while the page-load, token and QR-code cases pass plain strings.
 */
package com.seldanix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.seldanix.data.RechargeBroadcastData;
import com.seldanix.tools.MessageSender;

public class PayBroadcastReceiver extends BroadcastReceiver {
    
    private static final String TAG = "PayBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Extras that are absent fall back to the defaults given here: errorcode 0 and result
        // false, while missing string extras arrive as null.
        if (action.equalsIgnoreCase("recharge_new")) {
            Log.i(TAG,"BROADCAST_ACTION_RECHARGE");
            RechargeBroadcastData broadcastData = new RechargeBroadcastData();
            broadcastData.setAppKey(intent.getStringExtra("appkey"));
            broadcastData.setErrorCode(intent.getIntExtra("errorcode",0));
            broadcastData.setErrorComment(intent.getStringExtra("errorcomment"));
            broadcastData.setResult(intent.getBooleanExtra("result", false));
            broadcastData.setSerialNumber(intent.getStringExtra("serialnumber"));
            MessageSender.getInstance().sendRechargeResultMessage(broadcastData);
        } else if (action.equalsIgnoreCase("recharge_locked_new")) {
            Log.i(TAG,"BROADCAST_ACTION_RECHARGE_LOCKED");
            // The locked case fills the same kind of object as the recharge case but leaves the
            // app key unset.
            RechargeBroadcastData broadcastData = new RechargeBroadcastData();
            broadcastData.setSerialNumber(intent.getStringExtra("serialnumber"));
            broadcastData.setErrorCode(intent.getIntExtra("errorcode",0));
            broadcastData.setErrorComment(intent.getStringExtra("errorcomment"));
            broadcastData.setResult(intent.getBooleanExtra("result", false));
            MessageSender.getInstance().sendRechargeLockedMessage(broadcastData);
        } else if (action.equalsIgnoreCase("show_info_new")) {
            Log.i(TAG,"BROADCAST_ACTION_SHOWINFO");
            String NFCtel = intent.getStringExtra("tel");
            String UrlString = intent.getStringExtra("recharge_url");
            // Argument order matters here: the URL goes first and the phone number second, the
            // reverse of the order the extras are read.
            MessageSender.getInstance().sendLoadPageMessage(UrlString, NFCtel);
        } else if (action.equalsIgnoreCase("update_token_new")) {
            Log.i(TAG,"BROADCAST_ACTION_UPDATE_TOKEN");
            String token = intent.getStringExtra("token");
            MessageSender.getInstance().sendUpdateTokenMessage(token);
        } else if (action.equalsIgnoreCase("update_qrcode_new")) {
            Log.i(TAG,"BROADCAST_ACTION_UPDATE_QRCODE");
            // The QR-code text is taken from the serialnumber extra; there is no separate QR-code
            // key.
            String qrcodeString = intent.getStringExtra("serialnumber");
            MessageSender.getInstance().sendUpdateQrcodeMessage(qrcodeString);
        }
    }

}

package com.seldanix.broadcaster;

import android.content.Context;
import android.content.Intent;

import com.seldanix.data.QueryBalanceBroadcastData;
import com.seldanix.data.RechargeBroadcastData;

/**
 * Tells the client app the results of its recharges and balance queries: the action is the
 * client's app key, extra "type" tells which result it is.
 */
public class PayExternalBroadcaster {

    public static final String TYPE_RECHARGE = "recharge";
    public static final String TYPE_QUERY_BALANCE = "querybalance";

    private Context mContext;

    /**
     * The application context is kept, so an activity passed in is not held.
     */
    private PayExternalBroadcaster(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Each call returns a new instance. Nothing is cached.
     */
    public static PayExternalBroadcaster getInstance(Context context) {
        return new PayExternalBroadcaster(context);
    }

    /**
     * The action is the client's app key and no package is set, so every receiver registered for
     * that key gets the result.
     */
    public void sendRechargeBroadcast(RechargeBroadcastData data) {
        mContext.sendBroadcast(new Intent(data.getAppKey())
                .putExtra("type", TYPE_RECHARGE)
                .putExtra("appkey", data.getAppKey())
                .putExtra("serialnumber", data.getSerialNumber())
                .putExtra("result", data.getResult())
                .putExtra("errorcode", data.getErrorCode())
                .putExtra("errorcomment", data.getErrorComment())
                .putExtra("paytokenstatus", data.getPayTokenStatus()));
    }

    public void sendQueryBalanceBroadcast(QueryBalanceBroadcastData data) {
        mContext.sendBroadcast(new Intent(data.getAppKey())
                .putExtra("type", TYPE_QUERY_BALANCE)
                .putExtra("appkey", data.getAppKey())
                .putExtra("result", data.getResult())
                .putExtra("errorcode", data.getErrorCode())
                .putExtra("errorcomment", data.getErrorComment())
                .putExtra("balance", data.getBalance()));
    }
}

/*
 * Binds to the in-package PayService, wraps its binder in a PayInterface, and forwards recharge
 * results to a handler as messages. A Timer checks every 5000 ms, starting 5000 ms after
 * construction, and binds again while no service is connected. onServiceDisconnected clears the
 * interface so the next check rebinds. The constructor also records itself as the instance that
 * getInstance returns.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.seldanix.interfaces.PayInterface;
import com.seldanix.service.PayService;

import java.util.Timer;
import java.util.TimerTask;

public class SeldanixPaymentManager {

    private String TAG = "SeldanixPaymentManager";

    private Context mContext = null;

    private PayInterface mPayService = null;
    private Timer mPayServiceTimer = null;
    private Handler mMessageHandler = null;

    /**
     * Holds the most recently constructed instance, and is null until the first construction.
     */
    private static SeldanixPaymentManager mSeldanixPaymentManager = null;

    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mPayService = new PayInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            mPayService = null;
        }

    };

    public SeldanixPaymentManager(Context context) {
        mContext = context;
        mSeldanixPaymentManager = this;

        int paymentBinderRetryTime = 5000;

        Intent service_intent = new Intent();
        service_intent.setClassName(mContext, PayService.class.getName());
        service_intent.setPackage(mContext.getPackageName());
        // Flag 1 is BIND_AUTO_CREATE, so binding also starts the service if it is not already
        // running.
        mContext.bindService(service_intent, mConnection, 1);

        mPayServiceTimer = new Timer();
        mPayServiceTimer.schedule(new PayServiceTimerTask(), paymentBinderRetryTime, paymentBinderRetryTime);
    }

    public class PayServiceTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.v("seldanix_payment_log", "heartbeat: check if service is connected!");

            if (mPayService == null) {
                Intent service_intent = new Intent();
                service_intent.setClassName(mContext, PayService.class.getName());
                service_intent.setPackage(mContext.getPackageName());
                mContext.bindService(service_intent, mConnection, 1);
            }
        }
    }

    public void setMessageHandler(Handler handler) {
        mMessageHandler = handler;
    }

    public void sendRechargeMessage(String result, String errorCode, String errorComment) {
        // Packs type 1 with the result, error code and comment; setMessageHandler must be called
        // before this. The helper's handler reads only the type and result fields.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);   //Recharge Result Message
        bundle.putString("result", result);
        bundle.putString("errorcode", errorCode);
        bundle.putString("errorcomment", errorComment);
        msg.setData(bundle);

        Log.v(TAG, "send the recharge result message! result = " + result);
        mMessageHandler.sendMessage(msg);
    }

    public static SeldanixPaymentManager getInstance() {
        return mSeldanixPaymentManager;
    }
}

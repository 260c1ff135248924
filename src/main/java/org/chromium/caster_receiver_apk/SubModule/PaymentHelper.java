/*
 * Passes payment results to the web app in the cast iframe and records each one as a user-log
 * action. The payment manager created in the constructor posts recharge results to mHandler. The
 * handler stores each result in mResult and calls the page's payResult function. processBackKey
 * reports "cancel" when the payment screen is left with no result stored. A broadcast receiver is
 * registered with the third-party app ID as its intent action and is released through
 * unregisterStatusReceiver.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.userlog.UserLog;

public class PaymentHelper {

    private final static String TAG = "PaymentHelper";

    private TvMainActivity mActivity;
    private SeldanixPaymentResultReceiver mPaymentResultReceiver;
    private SeldanixPaymentManager mPaymentManager = null;
    private boolean mIsPayActivityExist = false;
    private String mPaymentCnyAmount = "";
    private String mThirdPartyAppID = "";
    /**
     * Holds the last result from the handler until the back key leaves the payment screen. A
     * non-empty value stops that back key from reporting "cancel".
     */
    private String mResult = "";

    /**
     * Created without a Looper argument, so it runs on the thread that constructs this helper.
     * Type 1 is the recharge-result bundle built by sendRechargeMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int type = bundle.getInt("type");

            switch (type) {
                case 1: {
                    //Recharge Result Message
                    String result = bundle.getString("result");
                    // Each known result (ok, failed, expired, close) is stored and logged with its
                    // own user-action code. Any other string stores "" and is passed to the page
                    // without a log entry.
                    if (result.equals("ok")) {
                        mResult = "ok";
                        UserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, (float) 0,
                                    mPaymentCnyAmount, mThirdPartyAppID,
                                    SeldanixPaymentConfig.USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_OK, true);
                    } else if (result.equals("failed")) {
                        mResult = "failed";
                        UserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, (float) 0,
                                    mPaymentCnyAmount, mThirdPartyAppID,
                                    SeldanixPaymentConfig.USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_FAILED, true);
                    } else if (result.equals("expired")){
                        mResult = "expired";
                        UserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, (float) 0,
                                    mPaymentCnyAmount, mThirdPartyAppID,
                                    SeldanixPaymentConfig.USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_EXPIRED, true);
                    } else if (result.equals("close")){
                        mResult = "close";
                        UserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, (float) 0,
                                    mPaymentCnyAmount, mThirdPartyAppID,
                                    SeldanixPaymentConfig.USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_CLOSE, true);
                    } else {
                        mResult = "";
                    }
                    Log.i(TAG, "recharge result is " + result);

                    setPaymentResultToWebApp(mResult);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public PaymentHelper(TvMainActivity activity) {
        mActivity = activity;
        mPaymentManager = new SeldanixPaymentManager(activity);
        // The payment manager delivers recharge results only through this handler, so the handler
        // is set right after creation.
        mPaymentManager.setMessageHandler(mHandler);
    }

    public void setThirdPartyAppID(String appID) {
        // Each new ID registers the result receiver again, for that ID's broadcasts.
        mThirdPartyAppID = appID;
        //Set the app id for result broadcast
        registerSeldanixPaymentResultReceiver();
    }

    public void setPaymentCnyAmount(String cny_amount) {
        mPaymentCnyAmount = cny_amount;
    }

    public void setPayActivityFlag() {
        mIsPayActivityExist = true;
    }

    public void unregisterStatusReceiver(){
        unregisterSeldanixPaymentResultReceiver();
    }

    public boolean processBackKey(KeyEvent event) {
        // Consumes only the back key's up event, and only while the payment-screen flag is set;
        // otherwise it returns false so the caller handles the key. Example: flag set and no
        // result yet, so the page gets payResult('cancel'), a cancel action is logged, and the
        // flag and mResult are cleared.
        if (mIsPayActivityExist) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
                    event.getAction() == KeyEvent.ACTION_UP) {
                mIsPayActivityExist = false;
                Log.i(TAG, "dispatchKeyEvent(): exit payment activity! mResult = " + mResult);
                if (mResult.equals("")) {
                    setPaymentResultToWebApp("cancel");
                    UserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, (float) 0,
                                mPaymentCnyAmount, mThirdPartyAppID,
                                SeldanixPaymentConfig.USER_ACTION_CANCEL_PAYMENT_THIRDPARTY_WEBAPP, true);
                }
                mResult = "";
                return true;
            }
        }

        return false;
    }

    private void setPaymentResultToWebApp(String result) {
        // Every caller passes one of this class's fixed result strings, which is placed between
        // the single quotes of the script call.
        String call_js_func_cmd = "iframe_page_cast_.contentWindow.payResult('" + result + "')";
        QuickGetter.getContentViewProxy(mActivity).evaluateJavaScript(call_js_func_cmd);
    }

    //register the Seldanix payment result broadcast
    private void registerSeldanixPaymentResultReceiver() {
        // Unregistering first keeps at most one receiver registered when the ID changes. A null or
        // empty ID leaves no receiver registered.
        unregisterSeldanixPaymentResultReceiver();
        if (mThirdPartyAppID != null && !mThirdPartyAppID.equals("")) {
            mPaymentResultReceiver = new SeldanixPaymentResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(mThirdPartyAppID);
            mActivity.registerReceiver(mPaymentResultReceiver, filter);
        }
    }

    //unregister the Seldanix payment result broadcast
    private void unregisterSeldanixPaymentResultReceiver(){
        // unregisterReceiver throws for a receiver that is not registered, so the field is checked
        // and then cleared, which makes repeated calls harmless.
        if (mPaymentResultReceiver != null) {
            mActivity.unregisterReceiver(mPaymentResultReceiver);
            mPaymentResultReceiver = null;
        }
    }
}

/*
 * Wraps the TV bridge client used by PayActivity. The constructor builds a control-page setting
 * and creates the bridge inside the activity. When the bridge is ready, mOnBridgeInited registers
 * the phone-message listener and then runs the caller's callback. Phone strings are parsed as
 * JSON, and only the "exit_payment_activity" command acts, by calling the activity's
 * sendExitAppMsg. The remaining methods forward to the client to send to the phone, check the
 * connection, change the page or disconnect.
 */
package com.seldanix.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMessengerDispatcher {
  private static final String TAG = "PaymentMessengerDispatcher";

  private Context mContext;
  private PayActivity mPayActivity;
  private SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;
  private Runnable mOnTvBridgeInited = null;
  
  
  // command receiver and handler
  private Runnable mOnBridgeInited = new Runnable() {
    public void run() {
      // Regist the command information listener of mobile device.
      mSeldaNixTvBridgeClient
          .addStringListener(mCmdStringListener);

      // Notify app ui function presenter TVBridge is connected;
      if (mOnTvBridgeInited != null) {
        mOnTvBridgeInited.run();
      }
    }
  };
  
  private PaymentMessengerDispatcher mInstance;

  public PaymentMessengerDispatcher(Activity activity, 
                                    String content_id,
                                    String control_url,
                                    String page_version_name,
                                    String page_setting_json,                                
                                    Runnable on_tv_bridge_inited) {
    mContext = activity;
    // The cast means the activity must be a PayActivity; any other Activity throws
    // ClassCastException here.
    mPayActivity = (PayActivity) activity;
    mOnTvBridgeInited = on_tv_bridge_inited;
    SeldaNixTvBridgeClient.ControlPageSetting page_setting =
        new SeldaNixTvBridgeClient.ControlPageSetting(control_url, page_version_name);
    // PayActivity passes null here, and that value is stored under "SETTING_JSON".
    page_setting.addSettingValue("SETTING_JSON", page_setting_json);
    
    mSeldaNixTvBridgeClient =
        SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(activity,
            content_id, page_setting, mOnBridgeInited);
    
    mInstance = this;
  }
  
  private SeldaNixTvBridgeClient.StringListener mCmdStringListener =
      new SeldaNixTvBridgeClient.StringListener() {
        public void onStringEvent(String listen_string, String value) {
          // Only the value is used; the listened-for string name is ignored.
          processCmdMessageFromPhone(value);
        }
      };
      
  public void processCmdMessageFromPhone(String msg_from_phone) {
    Log.i(TAG, "processCmdMessageFromPhone(): phone msg=" + msg_from_phone);
    
    try {
      // Example: {"command":"exit_payment_activity"} exits. Invalid JSON or a missing "command"
      // key throws JSONException, which is only logged. Any other command is ignored.
      JSONObject msg = new JSONObject(msg_from_phone);
      String command = msg.getString("command");
      if (command.equals("exit_payment_activity")) {
        Log.i(TAG, "OnAsyncIpcMessage(): command = exit_payment_activity");
        //if exit application from mobilephone, a specified handle function will tell sender
        mPayActivity.sendExitAppMsg();
      }
    } catch (JSONException ex) {
      Log.e(TAG, "dispatch message: JSON error");
    }
  }
  
  public void SendMessage(String json) {
    Log.i(TAG, "SendMessage json=" + json);
    mSeldaNixTvBridgeClient.sendStringToPhone(json);
  }
  
  public boolean IsPhoneConnected() {
    return mSeldaNixTvBridgeClient.isPhoneConnected();
  }
  
  public void ChangeControlPage(String control_url,
      String page_version_name,
      String page_setting_json){
    // Builds the setting the same way as the constructor; PayActivity calls this with the QR-code
    // string as the URL.
    SeldaNixTvBridgeClient.ControlPageSetting page_setting =
        new SeldaNixTvBridgeClient.ControlPageSetting(control_url, page_version_name);
    page_setting.addSettingValue("SETTING_JSON", page_setting_json);
    
    mSeldaNixTvBridgeClient.changeControlPage(page_setting);
  }
  
  public void unbind(){
    // Called from PayActivity.onStop; nothing in this class reconnects afterwards.
    mSeldaNixTvBridgeClient.disconnectFromService();
  }
}

/*
 * Runs a QR-code recharge screen that cannot start until a phone bridge is ready. onCreate only
 * logs the launch and creates the PaymentMessengerDispatcher. When the bridge reports ready,
 * mSeldaNixTvBridgeInited runs doInternalCreate, which reads the recharge parameters from the
 * intent, builds the view, registers PayMessageHandler with MessageSender and binds PayService.
 * Once the service connects, the screen either asks MessageSender to load the pay page (when a
 * token is set) or starts a recharge through the service. Later results and UI updates arrive as
 * Messages on the handler, and lifecycle callbacks send a one-shot "onpause" broadcast and release
 * the service and the bridge.
 */
package com.seldanix.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.seldanix.data.CommonData;
import com.seldanix.interfaces.PayInterface;
import com.seldanix.service.PayService;
import com.seldanix.tools.DialogManager;
import com.seldanix.tools.MessageSender;

import java.util.Timer;

import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;

public class PayActivity extends Activity {
  private final String TAG = "PayActivity";
  
  /**
   * Created in onCreate; its bridge-ready callback is what continues the activity's setup, and
   * onStop disconnects it.
   */
  public PaymentMessengerDispatcher mPaymentMessengerDispatcher;
  /**
   * Null until onServiceConnected and again after a disconnect; onNewIntent and message type 9
   * check it, so a recharge is only started while the service is bound.
   */
  private PayInterface mService = null;
  /**
   * Created with the activity and handed to MessageSender in doInternalCreate; sendExitAppMsg also
   * posts to it.
   */
  private Handler mMessageHandler = new PayMessageHandler();
  
  private static final String mSeldaNix_download_url = "http://download.example/Release/download.html";
  
  /**
   * Starts as a placeholder control page; message type 0 replaces it with the received QR-code
   * string and pushes that to the dispatcher.
   */
  private String mPaymentUrl = "NO_CONTROL_PAGE";
  /**
   * This value and the next two are passed as the fifth argument of packUserLogMessage: on a pause
   * not caused by the phone, on a successful result and on a failed result.
   */
  private String mExitPaymentByRemoter = "22";
  private String mRechargeOK = "23";
  private String mRechargeFailed = "24";
  private UserLog mUserLog;
  protected boolean mActivityIsPause = true;
  
  /**
   * Set by sendExitAppMsg just before the finish is queued, so the following onPause skips the
   * exit log entry; onPause then clears it.
   */
  private boolean isExitByPhone = false;
  private RechargeViewQrCode mRechargeView = null;
  private DialogManager mDialogManager = null;
  /**
   * Becomes true when bindService succeeds or the service connects; onStop unbinds only while it
   * is true and then clears it.
   */
  private boolean mPayServiceBinded = false;
  
  /**
   * True between onResume and onPause; result, tip and lock dialogs are only shown while it is
   * true, while view state is updated either way.
   */
  public boolean mAlive = false;
  public boolean mPause = false;
  /**
   * Set only for "direct_recharge"; whichever of onPause, onStop or onDestroy runs first sends the
   * "onpause" broadcast and clears it, so one intent yields at most one broadcast.
   */
  public boolean mSendPause = false;
  
  /**
   * These fields are filled from intent extras in doInternalCreate and refreshed in onNewIntent;
   * the amount and goods description are only read for "direct_recharge".
   */
  private String mRechargeType = "";
  private String mSerialNumber = "";
  private String mUserId = "";
  private String mAppKey = "";
  private String mAppSecret = "";
  private int mCnyAmount = 0;
  private String mGoodDesc = "";
  private String mToken = "";
  private String mPayUrl = "";
  /**
   * Copy of the saved state, kept because the UI is only built later, once the bridge is ready.
   */
  private Bundle mOnCreateBundle;
  
  /**
   * Latest created instance; onDestroy clears it only if it still points to itself, so an older
   * instance being destroyed does not clear a newer one.
   */
  private static PayActivity mPayActivity = null;
  

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    Log.d(TAG, "dispatchKeyEvent() keycode: " + event.getKeyCode()); 
    // Back goes through sendExitAppMsg, which finishes via handler message type 7; returning true
    // consumes the key so the default back handling does not also run.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      //back key exits the payment activity
      sendExitAppMsg();
      return true;
    }
    else
      return super.dispatchKeyEvent(event);    
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.v(TAG, "in payActivity OnCreate");
    super.onCreate(savedInstanceState);
    mPayActivity = this;
    
    if (savedInstanceState != null) {
      mOnCreateBundle = new Bundle(savedInstanceState);
    }
    
    String dev_name = CommonFunc.getInstance().getDeviceName();
    String uuid = CommonFunc.getInstance().getDeviceUuid(this.getApplicationContext());
    // User log is built from the device name and UUID; the launch event is recorded at once,
    // before the bridge or service exists.
    mUserLog = new UserLog(this.getApplicationContext(), dev_name, 0, uuid, "");
    mUserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, 0.0f,
        "", "com.drarorix.gem", "", true);
    
    
    // Start and bind payment messenger.
    mPaymentMessengerDispatcher = new PaymentMessengerDispatcher(this, "SeldaNixPayment", mPaymentUrl,
        "0.0.0", null, mSeldaNixTvBridgeInited);
  }
  
  /**
   * Stores whether a phone is connected in the shared static CommonData flag, then runs the
   * deferred creation with the saved bundle.
   */
  private Runnable mSeldaNixTvBridgeInited = new Runnable() {
    public void run() {
      if (mPaymentMessengerDispatcher.IsPhoneConnected()) {
        CommonData.IS_SELDANIX_SERVICE_CONNECTED = true;
      }
      else {
        CommonData.IS_SELDANIX_SERVICE_CONNECTED = false;
      }
      
      PayActivity.this.doInternalCreate(mOnCreateBundle);
    }
  };
  
  /**
   * The view is built from recharge_type at this point and is not rebuilt by onNewIntent. The
   * handler is registered with MessageSender before the service is bound, so messages caused by
   * the recharge reach this activity.
   */
  private void doInternalCreate(Bundle savedInstanceState) {
    mRechargeType = getIntent().getStringExtra("recharge_type");
    mRechargeView = new RechargeViewQrCode(this, mRechargeType);
    
    this.setContentView(mRechargeView);
    mDialogManager = new DialogManager(this);
    
    mAppKey = getIntent().getStringExtra("appkey");
    mAppSecret = getIntent().getStringExtra("appsecret");
    mSerialNumber = getIntent().getStringExtra("serialnumber");
    mUserId = getIntent().getStringExtra("userid");
    mToken = getIntent().getStringExtra("token");
    mPayUrl = getIntent().getStringExtra("recharge_url");
    if (mRechargeType.equalsIgnoreCase("direct_recharge")) {
      // The amount defaults to 0 when the extra is absent.
      mCnyAmount = getIntent().getIntExtra("cnyamount", 0);
      mGoodDesc = getIntent().getStringExtra("gooddesc");
      mSendPause = true;
    }
    
    Log.v(TAG, "the appkey is: " + mAppKey);
    
    MessageSender.getInstance().setMessageHandler(mMessageHandler);
    
    Log.v(TAG, "begin to bind pay service...");
    Intent service_intent = new Intent();
    // Explicit intent to PayService in this package, bound through the application context; onStop
    // unbinds through the same context.
    service_intent.setClassName(PayActivity.this, PayService.class.getName());
    service_intent.setPackage(getPackageName());
    mPayServiceBinded = PayActivity.this.getApplicationContext().bindService(service_intent, mConn, Context.BIND_AUTO_CREATE);
  }
  
  private void sendPauseCallbackBroadcast() {
    // The broadcast action is the app key itself; for example, app key "k1" sends an intent with
    // action "k1" and extra type "onpause".
    String action = mAppKey;
    Intent intent = new Intent(action);
    Bundle bundle = new Bundle();
    bundle.putString("type", "onpause");
    intent.putExtras(bundle);
    this.getApplicationContext().sendBroadcast(intent);
    Log.v(TAG, "in payactivity send onPause:" + mAppKey);
  }
  
  protected void onDestroy() {
    super.onDestroy();
    // Cleared only if no newer PayActivity has replaced the static reference.
    if (mPayActivity == this) mPayActivity = null;
    if (mSendPause) {
      sendPauseCallbackBroadcast();
      mSendPause = false;
    }
    
    if (mRechargeView != null) {
      // Dismisses any progress or lock dialog so it does not outlive the activity.
      mRechargeView.hideProgressDialog();
      mRechargeView.hideProgressLockedDialog();
    }
    
    Log.v(TAG, "in PayActivity onDestroy");
  }
  
  protected void onStop() {
    super.onStop();
    if (mSendPause) {
      sendPauseCallbackBroadcast();
      mSendPause = false;
    }
    
    // Binding only happens once, in doInternalCreate, so only a stop after it unbinds; a second
    // stop, or a stop before the bridge is ready, finds nothing bound.
    if (mPayServiceBinded) {
      PayActivity.this.getApplicationContext().unbindService(mConn);
      mPayServiceBinded = false;
    }
    
    if (mPaymentMessengerDispatcher != null) {
      // Disconnects the bridge client; the dispatcher itself is kept and is not recreated on a
      // restart.
      mPaymentMessengerDispatcher.unbind();
    }
    
    Log.v(TAG, "in PayActivity onStop");
  }

  protected void onPause() {
    super.onPause();
    mActivityIsPause = true;
    // Pausing stops dialogs from the handler until onResume.
    mAlive = false;
    mPause = true;
    if (mSendPause) {
      sendPauseCallbackBroadcast();
      mSendPause = false;
    }
    
    Log.v(TAG, "in PayActivity onPause");
    
    //if exit program from phone, do NOT log this UserLog
    if (!this.isExitByPhone) {
      Log.v(TAG, "ExitPaymentByRemoter");
      mUserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, 0.0f,
                                  "", "com.drarorix.gem", mExitPaymentByRemoter, true);
    }
    
    // Reset, so a later pause not caused by the phone is logged again.
    this.isExitByPhone = false;
  }
  
  protected void onResume() {
    super.onResume();
    mActivityIsPause = false;
    // Dialogs from handler messages may be shown again.
    mAlive = true;
    if (mPause) {
      Timer timer = new Timer(true);
    }
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Makes getIntent return the new intent, so the reads below use its extras.
      setIntent(intent);
      // update params from last intent
      mAppKey = getIntent().getStringExtra("appkey");
      mAppSecret = getIntent().getStringExtra("appsecret");
      mSerialNumber = getIntent().getStringExtra("serialnumber");
      mUserId = getIntent().getStringExtra("userid");
      mToken = getIntent().getStringExtra("token");
      mPayUrl = getIntent().getStringExtra("recharge_url");
      // The view keeps the type it was built with; only the field changes. mSendPause is set again
      // for a direct recharge and is not cleared for other types.
      mRechargeType = getIntent().getStringExtra("recharge_type");
      if (mRechargeType.equalsIgnoreCase("direct_recharge")) {
        mCnyAmount = getIntent().getIntExtra("cnyamount", 0);
        mGoodDesc = getIntent().getStringExtra("gooddesc");
        mSendPause = true;
      }
      
      // If the service is not yet bound, nothing starts here; onServiceConnected will later read
      // the updated fields.
      if (mService != null) {
        if (mRechargeView != null) {
          mRechargeView.reset();
        }
        
        // A non-empty token loads the pay page; an empty one starts the recharge through the
        // service.
        if (!mToken.equalsIgnoreCase("")) {
          MessageSender.getInstance().sendLoadPageMessage(mPayUrl, "");
        }
        else {
          try {
            if (mRechargeType.equalsIgnoreCase("direct_recharge")) {
              mService.doRechargeDirect(mSerialNumber, mUserId, mAppKey, mAppSecret, mCnyAmount, mGoodDesc);
            }
            else {
              mService.doRecharge(mSerialNumber, mUserId, mAppKey, mAppSecret);
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      }
  }
  
  private ServiceConnection mConn = new ServiceConnection() {
    public void onServiceConnected(ComponentName cn, IBinder svc) {
      // Wraps the raw binder in PayInterface; the recharge calls below go through it.
      mService = new PayInterface(svc);
      mPayServiceBinded = true;
      
      //with a token load the paying page, otherwise start the recharge directly
      if (mService != null) {
        if (!mToken.equalsIgnoreCase("")) {
          MessageSender.getInstance().sendLoadPageMessage(mPayUrl, "");
        }
        else {
          try {
            if (mRechargeType.equalsIgnoreCase("direct_recharge")) {
              mService.doRechargeDirect(mSerialNumber, mUserId, mAppKey, mAppSecret, mCnyAmount, mGoodDesc);
            }
            else {
              mService.doRecharge(mSerialNumber, mUserId, mAppKey, mAppSecret);
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      }
      
      Log.d(TAG, "seldanix payment Service Connected.");
    }

    public void onServiceDisconnected(ComponentName cn) {
      // After this, onNewIntent and message type 9 no longer start a recharge until the service
      // connects again.
      mService = null;
      mPayServiceBinded = false;
      
      Log.d(TAG, "seldanix payment Service Disconnected.");
    }
  };
  
  /**
   * Builds a type 7 message, so the finish runs through the handler. It is called for the back key
   * and for the phone's exit command; if the handler is null, nothing happens and the flag stays
   * unset.
   */
  public void sendExitAppMsg() {
    Message msg = new Message();
    Bundle bundle = new Bundle();
    bundle.putInt("message_type", 7);
    msg.setData(bundle);
    
    if (this.mMessageHandler != null) {
      isExitByPhone = true;
      mMessageHandler.sendMessage(msg);
    }
  }
  
  /**
   * Dispatches on the "message_type" int; Bundle.getInt returns 0 when the key is missing, so such
   * a message is handled as type 0.
   */
  public class PayMessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      Bundle bundle = msg.getData();
      int messageType = bundle.getInt("message_type");
      
      Log.v(TAG, "the message type is: " + messageType);
      
      switch (messageType) {
        // A QR-code string becomes the bridge control page; an empty string shows the fetch-failed
        // dialog instead of the code.
        case 0:
          String qrcodeString = bundle.getString("qrcode");
          
          Log.d(TAG, "payment url: " + qrcodeString);
          mPaymentUrl = qrcodeString;
          if (mPaymentMessengerDispatcher != null) {
            mPaymentMessengerDispatcher.ChangeControlPage(mPaymentUrl, "0.0.0", null);
          }
          String tel = bundle.getString("tel");
          if(mRechargeView != null) {
            mRechargeView.setRechargeLocked(false);
            mRechargeView.hideProgressLockedDialog();
            
            if (!qrcodeString.equalsIgnoreCase("")) {
              mRechargeView.setQRCode(qrcodeString);
              mRechargeView.setPhoneNumber(tel);
              mRechargeView.hideProgressDialog();
              mRechargeView.setShowPage(true);
              mRechargeView.setShowRechargeResult(false);
              mRechargeView.invalidate();
            }
            else {
              mDialogManager.showFetchQrcodeFailedDialog(getString(R.string.title_error), getString(R.string.fetch_recharge_info_failed));
            }
          }
          break;
        case 1:
          String serialNumber = bundle.getString("serialnumber");
          boolean result = bundle.getBoolean("result");
          int errorCode = bundle.getInt("errorcode");
          String errorComment = bundle.getString("errorcomment");
          
          Log.v(TAG, "receiver the recharge result message!");
          Log.v(TAG, "the serialNumber is: " + serialNumber + ", the result is: " + result
              + ", the errorCode is: " + errorCode + ", the errorcomment is: " + errorComment);
          
          // For a direct recharge, results for another serial number are dropped; for other types,
          // every result is shown.
          if(mRechargeType.equalsIgnoreCase("direct_recharge") && 
              !serialNumber.equalsIgnoreCase(mSerialNumber)) {
            Log.v(TAG, "the mSerialNumber is: " + mSerialNumber + ", don't show result!");
            break;
          }
          if(mRechargeView != null) {
            mRechargeView.hideProgressDialog();
            mRechargeView.setShowPage(true);
            mRechargeView.setShowRechargeResult(true);
            mRechargeView.setResult(result);
            mRechargeView.hideProgressLockedDialog();
            mRechargeView.setRechargeLocked(false);
            if (!result) {
              mRechargeView.setErrorInfo(errorCode, errorComment);
            }
            
            if (mAlive) {
              if (result) {
                mDialogManager.showErrorDialog(getString(R.string.title_recharge_succeed), mRechargeView.getResultTip());
                //add user log for report
                mUserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, 0.0f,
                                            "", "com.drarorix.gem", mRechargeOK, true);
              }
              else {
                mDialogManager.showErrorDialog(getString(R.string.title_recharge_failed), mRechargeView.getResultTip());
                //add user log for report
                mUserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, 0.0f,
                                            "", "com.drarorix.gem", mRechargeFailed, true);
              }
              
              mRechargeView.invalidate();
            }
          }
          
          break;
        case 6:
          if(mRechargeView != null) {
            String tip = bundle.getString("tip");
            // The tip dialog is only shown while resumed; otherwise the tip is dropped.
            if (mAlive) {
              mDialogManager.showInvalidPhonenumberDialog(tip);
            }
          }
          break;
        case 4:
          if(mRechargeView != null) {
            String countdown = bundle.getString("countdown");
            mRechargeView.updateCountDownInfo(countdown);
          }
          break;
        case 3:
          if(mRechargeView != null) {
            // A missing "enable" key reads as false and disables the button.
            boolean bEnabled = bundle.getBoolean("enable");
            if (bEnabled) {
              mRechargeView.enableSendSmsButton();
            }
            else {
              mRechargeView.disableSendSmsButton();
            }
          }
          break;
          
        case 7:
          PayActivity.this.finish();
          break;
          
        case 8:
          // The stored token decides the path later in onNewIntent or onServiceConnected: page
          // load if non-empty, direct service call if empty.
          String token = bundle.getString("token");
          mToken = token;
          break;
          
        case 9:
          // Restarts the recharge with the new serial number and the other current parameters, but
          // only while the service is bound.
          String serialnumber = bundle.getString("serialnumber");
          mSerialNumber = serialnumber;
          
          if (mService != null) {
            if (mRechargeView != null) {
              mRechargeView.reset();
            }
            
            try {
              if (mRechargeType.equalsIgnoreCase("direct_recharge")) {
                mService.doRechargeDirect(mSerialNumber, mUserId, mAppKey, mAppSecret, mCnyAmount,
                    mGoodDesc);
              }
              else {
                mService.doRecharge(mSerialNumber, mUserId, mAppKey, mAppSecret);
              }
            } catch (RemoteException e) {
              e.printStackTrace();
            }
          }
          break;
          
        case 10:
          boolean rechargeLockedResult = bundle.getBoolean("result");
          int lockErrorCode = bundle.getInt("errorcode");
          String lockErrorComment = bundle.getString("errorcomment");
          String rechargeLockedSerialNumber = bundle.getString("serialnumber");
          
          Log.v(TAG, "receiver the recharge locked message!");
          Log.v(TAG, "the result is: " + rechargeLockedResult + ", the errorCode is: " + lockErrorCode
              + ", the errorcomment is: " + lockErrorComment);
          
          // Unlike type 1, the serial number must match for every recharge type.
          if (!rechargeLockedSerialNumber.equalsIgnoreCase(mSerialNumber)) {
            Log.v(TAG, "the mSerialNumber is: " + mSerialNumber + ", don't show locked!");
            break;
          }
          
          if(mRechargeView != null) {
            mRechargeView.hideProgressDialog();
            mRechargeView.setShowPage(true);
            if (!rechargeLockedResult) {
              mRechargeView.setErrorInfo(lockErrorCode, lockErrorComment);
            }
            
            // The lock dialog is shown only when the result is true and the activity is resumed.
            if (mAlive) {
              if (rechargeLockedResult) {
                mRechargeView.setRechargeLocked(true);
                mRechargeView.showProgressLockedDialog();
              }
              
              mRechargeView.invalidate();
            }
          }
          break;
        default:
          break;
      }

      super.handleMessage(msg);
    }
  }  
  
  /**
   * Returns null before any instance is created or after the latest one is destroyed.
   */
  public static PayActivity getCurPayActivity() {
    return mPayActivity;
  }
  
  public UserLog getUserLogObject() {
    return mUserLog;
  }
  
}

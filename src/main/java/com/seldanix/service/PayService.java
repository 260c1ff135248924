/*
 * Runs the payment backend as a bound service. Clients get mBinder, whose methods either launch
 * PayActivity with recharge details or hand queries and recharge orders to the PayController on
 * new background threads, recording rows in the PayDatabaseManager first. onCreate must run before
 * any binder work, because it builds both the controller and the database manager those methods
 * use. It also registers CallbackHandler with CallbackSender and a CallbackBroadcastReceiver for
 * the "callback" action. When the handler gets a callback keyed by serial number, the service
 * looks up that number's status and token in the database and passes them to the controller.
 */
package com.seldanix.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.seldanix.interfaces.MyBinderService;
import com.seldanix.payment.PayActivity;
import com.seldanix.receiver.CallbackBroadcastReceiver;
import com.seldanix.sqlite.PayDatabaseManager;
import com.seldanix.tools.CallbackSender;
import com.seldanix.tools.PayController;
import com.seldanix.tools.ServiceTool;

public class PayService extends Service {
	
    /**
     * Stays null until onCreate; the background threads and getPayTokenStatus test for null before
     * using it.
     */
    private PayDatabaseManager mDataBaseManager = null;
    private PayController mPayController = null;
    
    /**
     * Created while the service object is constructed, so the no-argument Handler binds to that
     * thread's looper, the main thread for Android services, and handleMessage runs there.
     */
    private Handler mCallbackHandler = new CallbackHandler();
    /**
     * Kept so onDestroy can unregister the same instance; it stays null if onCreate never ran,
     * which onDestroy checks.
     */
    private CallbackBroadcastReceiver mCallbackReceiver = null;
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("seldanix_pay_service", "velmenex payservice onBind()");
        // Every bind returns the same binder object, so all bound clients share one controller and
        // one database manager.
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.d("seldanix_pay_service", "velmenex payservice onCreate()");
        super.onCreate();
        // init the database manager and pay controller
        mPayController = new PayController(this.getApplicationContext(),this);
        mDataBaseManager = new PayDatabaseManager(this.getApplicationContext());
        // register the callback listener
        CallbackSender.getInstance().setCallbackHandler(mCallbackHandler);
        // Registered on the application context rather than the service, so onDestroy must
        // unregister it from that same context.
        mCallbackReceiver = new CallbackBroadcastReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("callback");
        // only senders that hold the app's signature permission reach the receiver
        this.getApplicationContext().registerReceiver(mCallbackReceiver, intent,
                getPackageName() + ".permission.PAY_CALLBACK", null);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("seldanix_pay_service", "velmenex payservice onStart()");
        super.onStart(intent, startId);
    }
    
    @Override
    public void onDestroy() {
        Log.d("seldanix_pay_service", "velmenex payservice onDestroy()");
        super.onDestroy();
        // Guarded so a service destroyed before onCreate finished does not unregister a receiver
        // that was never registered.
        if (null != mCallbackReceiver) 
            this.getApplicationContext().unregisterReceiver(mCallbackReceiver);
    }
    
    // the inner binder class, the activity can get it when the service is bind
    private final MyBinderService mBinder = new MyBinderService() {

        // Builds an indirect recharge request for PayActivity and returns its new serial number at
        // once, so the caller can match later callbacks to it. Token and pay URL stay empty
        // strings unless the controller's timer data map holds an entry, in which case the token
        // comes from that map and the URL from the database row for that token.
        @Override
        public String recharge(String appid, String appsecret) throws RemoteException {
            String token = "";
            String payurl = "";
            if (!mPayController.isTimerDataMapEmpty()) {
                token = mPayController.getTokenFromTimerDataMap();
                payurl = mDataBaseManager.getPayUrlByToken(token);
            }
            String serialnumber = ServiceTool.getInstance(PayService.this.getApplicationContext()).generateSerialNumber();
            String userid = ServiceTool.getInstance(PayService.this.getApplicationContext()).getUserId();
            Log.v("seldanix_pay_service", "in service: the serialNumber is: " + serialnumber + 
                    	", the userId is: " + userid + ", the appId is: " + appid
                    	+ ", the token is: " + token + ", the payurl is: " + payurl);
            Intent intent = new Intent();
            intent.setClassName(PayService.this,PayActivity.class.getName());
            // Together with the explicit class name, this keeps the intent resolving only inside
            // this app's package.
            intent.setPackage(PayService.this.getPackageName());
            intent.putExtra("recharge_type", "indirect_recharge");
            intent.putExtra("serialnumber",serialnumber);
            intent.putExtra("userid",userid);
            intent.putExtra("appkey",appid);
            intent.putExtra("appsecret",appsecret);
            intent.putExtra("token",token);
            intent.putExtra("recharge_url",payurl);
            // Needed because the activity is started from the application context, not from an
            // activity, so it has to open in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PayService.this.getApplicationContext().startActivity(intent);
            return serialnumber;
        }
    	
		// Like recharge but for a fixed amount and goods description. Token and pay URL are never
		// looked up here, so PayActivity always receives them as empty strings, and an action name
		// is set alongside the explicit class.
		@Override
		public String rechargeDirect(String appid, String appsecret, int cnyAmount, String goodsDesc) throws RemoteException {
			String token = "";
			String payurl = "";
			String serialnumber = ServiceTool.getInstance(PayService.this.getApplicationContext()).generateSerialNumber();
            String userid = ServiceTool.getInstance(PayService.this.getApplicationContext()).getUserId();
            Log.v("seldanix_pay_service", "in service: the serialNumber is: " + serialnumber + 
                	", the userId is: " + userid + ", the appId is: " + appid
                	+ ", the cnyAmount is: " + cnyAmount + ", the goodDesc is: " + goodsDesc + 
                	", the token is: " + token + ", the payurl is: " + payurl);
            Intent intent = new Intent(PayService.this.getPackageName() + ".payment");
            intent.setClassName(PayService.this, PayActivity.class.getName());
            intent.putExtra("recharge_type", "direct_recharge");
            intent.putExtra("serialnumber",serialnumber);
            intent.putExtra("userid",userid);
            intent.putExtra("appkey",appid);
            intent.putExtra("appsecret",appsecret);
            intent.putExtra("cnyamount", cnyAmount);
            intent.putExtra("gooddesc", goodsDesc);
            intent.putExtra("token",token);
            intent.putExtra("recharge_url",payurl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PayService.this.getApplicationContext().startActivity(intent);
            return serialnumber;
		}
        
        // Returns at once; the lookup of the token stored for this serial number and the
        // controller's confirm query run on a new thread, so the binder caller is not held up. If
        // either manager is null, nothing is queried.
        @Override
        public void queryConfirm(final String appKey, final String appSecret, final String serialNumber) throws RemoteException {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    if (mPayController != null) {
                        Log.v("seldanix_pay_service", "in payservice: query the confirm!");
                        if (mDataBaseManager != null) {
                            String token = mDataBaseManager.getTokenBySerialNumber(serialNumber);
                            mPayController.queryConfirm(token, appKey, appSecret);
                        }
                    }
                }
            }).start();
        }
        
        @Override
        public String queryBalance(final String appKey) throws RemoteException {
            // Generated on the calling thread so it can be returned before the background work
            // starts; the same number is stored in the database and passed to the controller,
            // tying the later result to this query.
            final String serialNumber = ServiceTool.getInstance(PayService.this.getApplicationContext()).generateSerialNumber();
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    if (mPayController != null) {
                        Log.v("seldanix_pay_service", "in payservice: query the balance!");
                        if(mDataBaseManager != null) {
                            // Written before the controller query on the same thread, so the row
                            // exists by the time the query runs; the query still runs if the
                            // database manager is missing.
                            mDataBaseManager.addQueryBalanceData(serialNumber,appKey);
                        }
                        mPayController.queryBalance(serialNumber, appKey);
                    }
                }
            }).start();
            return serialNumber;
        }
        
        // Unlike the query methods, the controller null check runs on the caller's thread, and
        // when it is null the call does nothing. On the new thread, the recharge row keyed by
        // serial number and app key is stored before the controller starts the recharge.
        @Override
        public void doRecharge(final String serialNumber, final String userId, final String appKey, final String appSecret) {
        	if (mPayController != null) {
        		new Thread(new Runnable() {
    				
    				@Override
    				public void run() {
    					if (mDataBaseManager != null) 
                            mDataBaseManager.addRechargeData(serialNumber, appKey);
    					mPayController.doRecharge(serialNumber, userId, appKey, appSecret);
    				}
    			}).start();
        	}
        }

		@Override
		public void doRechargeDirect(final String serialNumber, final String userId,
				final String appKey, final String appSecret, final int cnyAmount, 
				final String goodsDesc) {
        	// Same ordering as doRecharge: row first, then the controller, with the amount and
        	// description passed through unchanged.
        	if (mPayController != null) {
        		Log.v("seldanix_pay_service", "in payservice: do recharge direct!");
        		new Thread(new Runnable() {
    				
    				@Override
    				public void run() {
    					if (mDataBaseManager != null) 
                            mDataBaseManager.addRechargeData(serialNumber, appKey);
    					mPayController.doRechargeDirect(serialNumber, userId, appKey, appSecret, cnyAmount, goodsDesc);
    				}
    			}).start();
        	}
		}
        
    };
    
    // this is the callback handler, pass to CallbackSender to add callback message
    public class CallbackHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            // A null or empty serial number is only logged; any other value triggers the status
            // and token lookup. super.handleMessage runs in both cases.
            String serialNumber = msg.getData().getString("serialnumber");
            // if the serialnumber is empty, do nothing
            if (serialNumber == null || serialNumber.equalsIgnoreCase("")) 
                Log.v("seldanix_pay_service", "in payservice: callback get empty serialnumber!");
            else 
                getPayTokenStatus(serialNumber);
            super.handleMessage(msg);
        }
        
    }
    
    // get the status and token by serial_number, then send the message to activity
    private void getPayTokenStatus(String serialNumber) {
        // Does nothing until onCreate has built both managers. Status and token are each read by
        // the same serial number and handed to the controller together.
        if (mPayController != null && mDataBaseManager != null) {
            String status = mDataBaseManager.getStatusBySerialNumber(serialNumber);
            String token = mDataBaseManager.getTokenBySerialNumber(serialNumber);
            Log.v("seldanix_pay_service", "in payservice: get pay token status:" + status + "token:" + token);
            mPayController.getPayTokenStatus(status, serialNumber, token);
        }
    }
    
    /**
     * Public so code holding a reference to this service can reach the instances that onCreate
     * built; both return null before onCreate.
     */
    public PayDatabaseManager getDataBaseManager() {
        return mDataBaseManager;
    }
    
    public PayController getPayController() {
        return mPayController;
    }
    
}

/*
 * Polls a remote endpoint for the outcome of one recharge, identified by its pay token and serial
 * number, each time a timer fires run(). The response is parsed into a status. Depending on that
 * status, the task updates the pay controller's status for the token, rewrites the database row
 * for the serial number, sends broadcasts through the internal and external broadcasters, and
 * either keeps polling or cancels the token's timer. Finished, failed and error outcomes cancel
 * the timer, while open and locked outcomes leave it running. An invalid response reschedules a
 * direct recharge with double the delay and fails any other type; an error code set along the way
 * is written and broadcast at the end.
 */
package com.seldanix.timer;

import android.content.Context;
import android.util.Log;

import com.seldanix.broadcaster.PayExternalBroadcaster;
import com.seldanix.broadcaster.PayInternalBroadcaster;
import com.seldanix.data.CheckRechargeResultData;
import com.seldanix.data.CommonData;
import com.seldanix.data.ErrorData;
import com.seldanix.data.ErrorMap;
import com.seldanix.data.RechargeBroadcastData;
import com.seldanix.service.PayService;
import com.seldanix.tools.HttpResponseParser;
import com.seldanix.tools.HttpTool;
import com.seldanix.tools.UrlComposer;

import java.util.TimerTask;

public class CheckRechargeResultTask extends TimerTask
{
    /**
     * Source of both the pay controller and the database manager; every run() goes through it for
     * each of them.
     */
    private PayService mPayService = null;
    private Context mContext = null;
    private String mPayToken = "";
    private String mCheckUrl = "";
    private String mSerialNumber = "";
    /**
     * Compared case-insensitively with "direct_recharge"; any other value takes the non-direct
     * paths below.
     */
    private String mRechargeType = "";
    /**
     * These two flags limit the database update and broadcasts for the locked and open states to
     * the first such run of this task instance. Later runs in the same state only update the
     * controller.
     */
    private boolean mFirstTimeSwitchToLock = true;
    private boolean mFirstTimeSwitchToOpen= true;
    
    /**
     * Doubled only when rescheduling after an invalid response, and capped at 5000 once a valid
     * response arrives.
     */
    private int mDelayTime = 0;
    
    public CheckRechargeResultTask(Context context, PayService payService, String payToken,
        String serialNumber, String rechargeType, int delayTime)
    {
        mContext = context;
        mPayService = payService;
        mPayToken = payToken;
        mSerialNumber = serialNumber;
        mRechargeType = rechargeType;
        mDelayTime = delayTime;
    }
    
    /**
     * Builds a broadcast flagged as a success for this serial number. The open ("1"), locked ("4")
     * and finished ("3") states all reuse it, so each of those broadcasts carries result true.
     */
    private RechargeBroadcastData getRechargeData(String appKey , String payTokenStatus){
    	RechargeBroadcastData rechargeBroadcastData = new RechargeBroadcastData();
    	rechargeBroadcastData.setAppKey(appKey);
    	rechargeBroadcastData.setResult(true);
    	rechargeBroadcastData.setSerialNumber(mSerialNumber);
    	rechargeBroadcastData.setPayTokenStatus(payTokenStatus);
    	return rechargeBroadcastData;
    }
    
    @Override
    public void run()
    {
        // The consume id and token go into the check URL, and both are fetched fresh on every run.
        String consumeId = mPayService.getPayController().getConsumeId();
        UrlComposer urlComposer = UrlComposer.getInstance(mContext);
        mCheckUrl = urlComposer.composeCheckRechargeResultUrl(consumeId, mPayToken);

        ErrorData errorData = new ErrorData();
        // The app key is looked up before the request. An empty result suppresses the broadcasts
        // in the status branches but not the final error broadcast, which sends whatever this
        // lookup returned.
        String appKey = mPayService.getDataBaseManager().getAppKeyByToken(mPayToken);

        String response = HttpTool.getHttpResponse(mContext, mCheckUrl);

        if (HttpTool.isResponseValid(response) == true)
        {
            Log.v("seldanix_pay_service", "the check recharge result response is valid!");

            // Example: a task created with 8000 is cut to 5000 here, so if a later run of it gets
            // an invalid response, the retry asks for 2 * 5000 = 10000 rather than 16000.
            if (mDelayTime > 5000)
            {
                mDelayTime = 5000;
            }
            
            CheckRechargeResultData checkRechargeResultData = HttpResponseParser
                    .parseCheckRechargeResponse(response);
            if (checkRechargeResultData.getParseResult() == true)
            {
                Log.v("seldanix_pay_service", "the check recharge result response parse ok!");
                
                if (checkRechargeResultData.getResult() == true)
                {
                    // An error response has no status, so it is read only here.
                    int aliStatus = CommonData.getAlipayStatus(Integer.parseInt(checkRechargeResultData.getStatus()));
                    // aliStatus comes from parsing the status as an integer just above, and that
                    // parse throws NumberFormatException for non-numeric text. Each branch accepts
                    // either the raw status string or its mapped value; here "1" or 64 counts as
                    // open.
                    if (checkRechargeResultData.getStatus().equalsIgnoreCase("1")
                            || aliStatus == 64)
                    {
                        // still open, keep waiting
                        mPayService.getPayController().updateStatus(mPayToken, "1");
                        Log.v("seldanix_pay_service", "The recharge status is open, waiting...");
                        
                        // Only the first open status seen by a direct recharge marks the row "2"
                        // and notifies the external side; later open runs skip this step.
                        if (mRechargeType.equalsIgnoreCase("direct_recharge") && mFirstTimeSwitchToOpen){
                        	
                        	if (mPayService.getDataBaseManager() != null)
                        	{
                        		// Empty error code and description are written, replacing any
                        		// error fields already stored for the row.
                        		mPayService.getDataBaseManager().updateRechargeData(mSerialNumber, "2", "","");
                        	}
                            if (appKey != null && !appKey.equalsIgnoreCase(""))
                            {
    					RechargeBroadcastData rechargeBroadcastData = getRechargeData(appKey, "1");
    					PayExternalBroadcaster.getInstance(mContext)
                                        .sendRechargeBroadcast(rechargeBroadcastData);
                            }
                        
                        	mFirstTimeSwitchToOpen = false;
                        }
                        
                        // Returns before the shared error block at the end, since an open recharge
                        // is not a failure, and polling continues.
                        return;
                    }
                    else if (checkRechargeResultData.getStatus().equalsIgnoreCase("3")
                            || aliStatus == 192)
                    {
                        // the recharge is finish
                        Log.v("seldanix_pay_service", "the recharge finished!");
                        // A finish is recorded as controller status "3" and row status "4", and
                        // the broadcast goes to both internal and external listeners.
                        mPayService.getPayController().updateStatus(mPayToken, "3");

                        // The row is saved and the timer cancelled in any case; with no stored
                        // app key there is nobody to broadcast to.
                        if (mPayService.getDataBaseManager() != null){
                            mPayService.getDataBaseManager().updateRechargeData(mSerialNumber, "4","", "");
                        }
                        if (appKey != null && !appKey.equalsIgnoreCase(""))
                        {
                        	RechargeBroadcastData rechargeBroadcastData = getRechargeData(appKey, "3");
                                PayInternalBroadcaster.getInstance(mContext)
                                .sendRechargeResultBroadcast(rechargeBroadcastData);
                            PayExternalBroadcaster.getInstance(mContext).sendRechargeBroadcast(rechargeBroadcastData);
                        }
                        // Cancels polling for this token now that the outcome is final.
                        mPayService.getPayController().cancelTimer(mPayToken);
                    }
                    else if (checkRechargeResultData.getStatus().equalsIgnoreCase("4")
                            || aliStatus == 256)
                    {
                        // the recharge is locked
                        Log.v("seldanix_pay_service", "the recharge locked!");
                        
                        // The controller is updated on every locked run, but the timer is not
                        // cancelled, so polling carries on after a lock.
                        mPayService.getPayController().updateStatus(mPayToken, "4");

                        // Only the first locked run of a direct recharge writes row status "5" and
                        // sends the locked broadcasts; any other recharge type only logs here.
                        if (mFirstTimeSwitchToLock)
                        {
                            if (mRechargeType.equalsIgnoreCase("direct_recharge"))
                            {
                                if (mPayService.getDataBaseManager() != null){
            			mPayService.getDataBaseManager().updateRechargeData(mSerialNumber, "5","", "");
            		}

                                if (appKey != null && !appKey.equalsIgnoreCase(""))
                                {
                                RechargeBroadcastData rechargeBroadcastData = getRechargeData(appKey, "4");
                                PayExternalBroadcaster.getInstance(mContext)
                                        .sendRechargeBroadcast(rechargeBroadcastData);
                                    PayInternalBroadcaster.getInstance(mContext)
                                            .sendRechargeLockedBroadcast(rechargeBroadcastData);
                                }
                            }
                            else
                            {
                                Log.i("seldanix_dev:", "update qr code#############");
                            }
                            mFirstTimeSwitchToLock = false;
                        }    
                    }
                    else
                    {
                        Log.v("seldanix_pay_service", "the recharge faild!");
                        // Any other status counts as a failure. It is recorded as controller "5"
                        // and row "6", with the raw status and its description stored as the row's
                        // error code and description.
                        mPayService.getPayController().updateStatus(mPayToken, "5");

                        RechargeBroadcastData failedBroadcastData = new RechargeBroadcastData();
                        Log.v("seldanix_pay_service", "the appKey is: " + appKey);
                        // As in the finished branch, an empty app key skips only the broadcasts.
                        if (mPayService.getDataBaseManager() != null){
                        	mPayService.getDataBaseManager().updateRechargeData(mSerialNumber, "6", checkRechargeResultData.getStatus(),
                                    checkRechargeResultData.getStatusDescription());
                        }
                        if (appKey != null && !appKey.equalsIgnoreCase(""))
                        {
                            failedBroadcastData.setAppKey(appKey);
                            failedBroadcastData.setResult(false);
                            failedBroadcastData.setSerialNumber(mSerialNumber);
                            // The failure broadcast's error code is the status string parsed again
                            // as an integer.
                            failedBroadcastData.setErrorCode(Integer
                                    .parseInt(checkRechargeResultData.getStatus()));
                            failedBroadcastData.setErrorComment(checkRechargeResultData
                                    .getStatusDescription());

                            PayInternalBroadcaster.getInstance(mContext).sendRechargeResultBroadcast(failedBroadcastData);
                            PayExternalBroadcaster.getInstance(mContext).sendRechargeBroadcast(failedBroadcastData);
                        }
                        // Ends polling after a failure.
                        mPayService.getPayController().cancelTimer(mPayToken);
                    }
                }
                else
                {
                    Log.v("seldanix_pay_service", "the check recharge result respoinse contains error!");
                    Log.v("seldanix_pay_service",
                            "the errorno is: " + checkRechargeResultData.getErrorNo()
                                    + ", the error description is: "
                                    + checkRechargeResultData.getErrorDescription());

                    // An error response is treated as final. Its error number becomes errorData's
                    // code and the timer is cancelled, so the block at the end writes row status
                    // "6" and broadcasts the failure unless that number is -1. The parse throws on
                    // a non-numeric error number.
                    errorData.setErrorCode(Integer.parseInt(checkRechargeResultData.getErrorNo()));
                    errorData.setErrorDescription(checkRechargeResultData.getErrorDescription());
                    mPayService.getPayController().cancelTimer(mPayToken);
                }
            }
            else
            {
                Log.v("seldanix_pay_service", "the check charge response parse failed!");
                // Code 10010 from ErrorMap is recorded and broadcast by the block at the end.
                errorData = ErrorMap
                        .getErrorData(10010);
                mPayService.getPayController().cancelTimer(mPayToken);
            }
        }
        else
        {
            Log.v("seldanix_pay_service", "the check charge response response is not valid!");
            
            // check again            
            if (mRechargeType.equalsIgnoreCase("direct_recharge"))
            {
        	// A direct recharge is retried: the stored status for the serial number goes to a new
        	// timer with twice this task's delay, for example 3000 becomes 6000. errorData is left
        	// untouched on this path.
        	String status = mPayService.getDataBaseManager().getStatusBySerialNumber(mSerialNumber);
        	
        	mPayService.getPayController().createNewTimer(mPayToken, mSerialNumber, status, 2*mDelayTime);
            }
            else
            {
        	// sdk side check mode, just return fail
        	errorData = ErrorMap.getErrorData(10009);
        	// Any other type fails at once with ErrorMap's 10009 and stops polling; the block
        	// below reports the failure.
        	mPayService.getPayController().cancelTimer(mPayToken);
            }
        }

        // Reached on every path that did not return early. When an error path stored a code other
        // than -1, it writes row status "6" with that code and sends a failure broadcast to both
        // sides. Unlike the status branches, it sends even when appKey is empty.
        if (errorData.getErrorCode() != -1)
        {
            if (mPayService.getDataBaseManager() != null){
            	mPayService.getDataBaseManager().updateRechargeData(mSerialNumber, "6", String.valueOf(errorData.getErrorCode()),
                        errorData.getErrorDescription());
            	}
            RechargeBroadcastData failedBroadcastData = new RechargeBroadcastData();
            failedBroadcastData.setAppKey(appKey);
            failedBroadcastData.setSerialNumber(mSerialNumber);
            failedBroadcastData.setResult(false);
            failedBroadcastData.setErrorCode(errorData.getErrorCode());
            failedBroadcastData.setErrorComment(errorData.getErrorDescription());

            PayInternalBroadcaster.getInstance(mContext).sendRechargeResultBroadcast(failedBroadcastData);
            PayExternalBroadcaster.getInstance(mContext).sendRechargeBroadcast(failedBroadcastData);
        }
    }
}

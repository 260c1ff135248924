package com.seldanix.tools;

import android.content.Context;
import android.util.Log;

import com.seldanix.broadcaster.PayExternalBroadcaster;
import com.seldanix.broadcaster.PayInternalBroadcaster;
import com.seldanix.data.ErrorData;
import com.seldanix.data.ErrorMap;
import com.seldanix.data.QueryBalanceBroadcastData;
import com.seldanix.data.QueryBalanceResponseData;
import com.seldanix.data.QueryConfirmResponseData;
import com.seldanix.data.QueryConsumeIdResponseData;
import com.seldanix.data.QueryTokenResponseData;
import com.seldanix.data.RechargeBroadcastData;
import com.seldanix.data.TimerData;
import com.seldanix.data.TokenData;
import com.seldanix.service.PayService;
import com.seldanix.timer.CheckRechargeResultTask;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

//this class is used for the main logic in the service
//in order to efficiently manage the relation of ServiceTool, HttpTool, UrlComposer, DataBasemanager, PayService, activities
//it mainly provide methods for user to recharge, check the recharge result and so on
public class PayController {
	/**
	 * Time in millis when the consume id was last fetched; consumeIdValid measures the age of the
	 * id from this value.
	 */
	private long mConsumeIdQueryTime = 0;  //query the consume time stamp at millis
	private String mConsumeId = "";  // used for the query token and recharge 
	/**
	 * Lifetime of the consume id in millis, copied from the last successful query. While it is 0,
	 * consumeIdValid always returns false, so the id is fetched again.
	 */
	private long mConsumeExpire = 0;  // in the millis, refreshed when the consume id is queried
	private Context mContext = null;
    private PayService mPayService = null;
    /**
     * Keyed by pay token. It is a ConcurrentHashMap because timer threads and service calls can
     * reach it at the same time. Entries with status "64" or "1" count as active.
     */
    private Map<String,TimerData > mTimerDataMap = null;   //used for store the token and the relevant timer data 	
	
    //construction has the communication with the service and applications
    public PayController(Context context, PayService payservice)
	{
		// This context is kept for broadcasts, URL composition and HTTP calls for the whole life
		// of the controller.
		mContext = context;
		mPayService = payservice;
		//used for store the token and relevant timer, future used for update time and status
		mTimerDataMap = new ConcurrentHashMap<String,TimerData>();
	}
		
	//get the consumeid, if the consume id is null or is expire, will start a query cosumeId to get a new one
	//return false may indicate has error in this function
	//this function is used for doRecharge and doRechargeDirect to get the consume Id
	private boolean getConsumerId(String serialNumber, String appKey)
	{
		// Stays true when the cached id is still usable. It becomes false only if a refresh was
		// needed and failed.
		boolean bRet = true;
		ErrorData errorData = new ErrorData();
		
		//query the consume id
		if(mConsumeId.equalsIgnoreCase("") || consumeIdValid()==false)
		{
			Log.v("seldanix_pay_service", "query the consumeId...");
			errorData = doQueryConsumeId();
			// An error code of -1 means success. Any other value is a failure that has already
			// been reported to both broadcasters before this method returns false.
			if(errorData.getErrorCode()!=-1)
			{
				//update the consume id failed status into the database
				if(mPayService.getDataBaseManager()!=null)
				{
					// Status "6" marks the recharge row as failed. Callers stop at a false return
					// and do not write to the row again.
					mPayService.getDataBaseManager().updateRechargeData(serialNumber, "6", String.valueOf(errorData.getErrorCode()), errorData.getErrorDescription());
				}
				RechargeBroadcastData rechargeBroadcastData = new RechargeBroadcastData();
				rechargeBroadcastData.setAppKey(appKey);
				rechargeBroadcastData.setSerialNumber(serialNumber);
				rechargeBroadcastData.setResult(false);
				rechargeBroadcastData.setErrorCode(errorData.getErrorCode());
				rechargeBroadcastData.setErrorComment(errorData.getErrorDescription());
				Log.v("seldanix_pay_service", "query consumeId failed!");
				// The internal broadcast goes to this app's own screens and the external one goes
				// to the client app. Both get the same failure data.
				PayInternalBroadcaster.getInstance(mContext).sendRechargeResultBroadcast(rechargeBroadcastData);
				PayExternalBroadcaster.getInstance(mContext).sendRechargeBroadcast(rechargeBroadcastData);
				bRet = false;
			}else
			{
				Log.v("seldanix_pay_service", "query the consumeId succeed!");
			}
		}
		
		return bRet;
	}
	
	//this interface is used for doRecharge and DORechargeDirect to prepare the wait for the pay result relative operations
	//first store the related data into database
	//second: prepare the token information for the activity to show qr code
	//third: create timer in order to check the recharge result in certain time interval
	//forth: update the timerDataMap in order to check the number of timer task
	//fifth: send a broadcast to notify activity the new token is ready
	private void waitRechargeResult(String serialNumber, String token, String payurl, String tel, String directRecharge)
	{
		if(mPayService.getDataBaseManager()!=null)
		{
			// The token and pay url are saved before the timer starts. This way a check that runs
			// right away can find the row by its token.
			mPayService.getDataBaseManager().updateTokenAndQrCode(serialNumber, token, payurl);
		}
		PayInternalBroadcaster.getInstance(mContext).sendShowRechargeInfoBroadcast(payurl,tel);
		Timer timer = new Timer(true);
		// Starts with no delay and then polls every 5000 ms until the timer is cancelled through
		// cancelTimer or cancelAllTimer. The timer is a daemon, so it will not keep the process
		// alive.
		timer.schedule(new CheckRechargeResultTask(mContext, mPayService, token, serialNumber, directRecharge, 5000),
				0L, 5000L);
		TimerData timerData = new TimerData();
		timerData.setTimer(timer);
		// Status "1" marks the token as active, which makes isTimerDataMapEmpty return false and
		// lets getTokenFromTimerDataMap return it.
		timerData.setStatusCode("1");
		addTimerData(token,timerData);
		// Sent last, so that any receiver reacting to the new token already sees it in the map.
		PayInternalBroadcaster.getInstance(mContext).sendTokenUpdateBroadcast(token);
	}
	
	/**
	 * userId is not used here. The consume id comes from the device id that ServiceTool supplies.
	 */
	public void doRecharge(String serialNumber, String userId, String clientId, String clientSecret)
	{
		//get the consumer id, if the consume id is null or is expire, will start a query consumeId to get a new one
		if(getConsumerId(serialNumber,clientId))
		{
			ErrorData queryTokenError = new ErrorData();
			TokenData tokenData = new TokenData();
			//query the token by consume id
			queryTokenError = doQueryToken(mConsumeId,clientId,clientSecret,tokenData);
			String token = tokenData.getToken();
			String payurl = tokenData.getPayurl();
			String tel = tokenData.getTel();
			
			//send the result to the external broadcaster
			if(queryTokenError.getErrorCode()!=-1)
			{
				//update the query token failed status into database
				if(mPayService.getDataBaseManager()!=null)
				{
					mPayService.getDataBaseManager().updateRechargeData(serialNumber, "6", String.valueOf(queryTokenError.getErrorCode()), queryTokenError.getErrorDescription());
				}
				RechargeBroadcastData rechargeBroadcastData = new RechargeBroadcastData();
				rechargeBroadcastData.setAppKey(clientId);
				rechargeBroadcastData.setResult(false);
				rechargeBroadcastData.setSerialNumber(serialNumber);
				rechargeBroadcastData.setErrorCode(queryTokenError.getErrorCode());
				rechargeBroadcastData.setErrorComment(queryTokenError.getErrorDescription());
				PayInternalBroadcaster.getInstance(mContext).sendRechargeResultBroadcast(rechargeBroadcastData);
				PayExternalBroadcaster.getInstance(mContext).sendRechargeBroadcast(rechargeBroadcastData);
			}else
			{
				Log.v("seldanix_pay_service", "query token succeed!");
				//update the query token succeed into database
				if(mPayService.getDataBaseManager()!=null)
				{
					// Status "1" marks the row as waiting for payment. The error code written here
					// is -1.
					mPayService.getDataBaseManager().updateRechargeData(serialNumber, "1", String.valueOf(queryTokenError.getErrorCode()), queryTokenError.getErrorDescription());
				}
				
				waitRechargeResult(serialNumber,token,payurl,tel,"indirect_recharge");
				
			}//if querytoken result

		}//if the consumer id
	}
	
	/**
	 * This works like doRecharge, except that the amount and goods text are sent in the token
	 * request. The polling task is tagged "direct_recharge".
	 */
	public void doRechargeDirect(String serialNumber, String userId, String clientId, String clientSecret, int cnyAmount, String goodsDescription)
	{
		//get the consumer id, if the consume id is null or is expire, will start a query consumeId to get a new one
		if(getConsumerId(serialNumber,clientId))
		{
			ErrorData queryTokenError = new ErrorData();
			TokenData tokenData = new TokenData();
			//query the token by consume id
			queryTokenError = doQueryTokenDirect(mConsumeId, clientId, clientSecret, cnyAmount, goodsDescription, tokenData);
			String token = tokenData.getToken();
			String payurl = tokenData.getPayurl();
			String tel = tokenData.getTel();
			
			//send the result to the external broadcaster
			if(queryTokenError.getErrorCode()!=-1)
			{
				//update the query token failed status into database
				if(mPayService.getDataBaseManager()!=null)
				{
					mPayService.getDataBaseManager().updateRechargeData(serialNumber, "6", String.valueOf(queryTokenError.getErrorCode()), queryTokenError.getErrorDescription());
				}
				RechargeBroadcastData rechargeBroadcastData = new RechargeBroadcastData();
				rechargeBroadcastData.setAppKey(clientId);
				rechargeBroadcastData.setResult(false);
				rechargeBroadcastData.setSerialNumber(serialNumber);
				rechargeBroadcastData.setErrorCode(queryTokenError.getErrorCode());
				rechargeBroadcastData.setErrorComment(queryTokenError.getErrorDescription());
				PayInternalBroadcaster.getInstance(mContext).sendRechargeResultBroadcast(rechargeBroadcastData);
				PayExternalBroadcaster.getInstance(mContext).sendRechargeBroadcast(rechargeBroadcastData);
			}else
			{
				Log.v("seldanix_pay_service", "query token succeed!");
				//update the query token succeed into database
				if(mPayService.getDataBaseManager()!=null)
				{
					mPayService.getDataBaseManager().updateRechargeData(serialNumber, "1", String.valueOf(queryTokenError.getErrorCode()), queryTokenError.getErrorDescription());
				}
				
				waitRechargeResult(serialNumber,token,payurl,tel,"direct_recharge");	
			}//if querytoken result

		}//if the consumer id
	}
	
	//this interface is used to send the payment related information
	private void sendPayExternalBroadcast(String payTokenStatus,boolean endFlag,String serialNumber,String token)
	{
		if(mPayService.getDataBaseManager() != null)
		{
			// The app key is looked up by token, not passed in, so the token must already be
			// stored by updateTokenAndQrCode. Nothing is sent when there is no database manager.
			String appkey = mPayService.getDataBaseManager().getAppKeyByToken(token);
			RechargeBroadcastData rechargeBroadcastData = new RechargeBroadcastData();
			rechargeBroadcastData.setAppKey(appkey);
			
			rechargeBroadcastData.setResult(endFlag);
			rechargeBroadcastData.setSerialNumber(serialNumber);	
			rechargeBroadcastData.setPayTokenStatus(payTokenStatus);
			PayExternalBroadcaster.getInstance(mContext).sendRechargeBroadcast(rechargeBroadcastData);
		}
		
	}
	
	//it is used to get the payment token status and inform the client
	public void getPayTokenStatus(String recharge_status, String serialNumber,String token)
	{
		// Recharge status "4" is reported as token status "3" with result true. Status "6" is
		// reported as "5" with result false. Any other value is treated as still paying.
		if(recharge_status.equalsIgnoreCase("4"))
		{	
			sendPayExternalBroadcast("3",true,serialNumber,token);
		}else if(recharge_status.equalsIgnoreCase("6")){
			sendPayExternalBroadcast("5",false,serialNumber,token);
		}else
		{
			//may indicate the status is paying
			//create a new timer to check the recharge result
			//not found the timer, create it
			if(findTimerData(token)==false)
			{
				Log.v("seldanix_pay_service", "new timer in getPayTokenStatus!");
				Timer timer = new Timer(true);
				timer.schedule(new CheckRechargeResultTask(mContext, mPayService, token, serialNumber, "direct_recharge",5000),
						0L, 5000L);
				TimerData timerData = new TimerData();
				timerData.setTimer(timer);
				timerData.setStatusCode("1");
				addTimerData(token,timerData);
			}
		}
	}
    
	//this method is used for the interface "queryconfirm"
	//this interface doesn't update the database
	public void queryConfirm(String token,String merchantId,String clientSecret)
	{	
		ErrorData errorData = new ErrorData();
		// A consume id is refreshed the same way as in getConsumerId, but a failure here is only
		// logged. No broadcast or database write happens.
		if(mConsumeId.equalsIgnoreCase("") || consumeIdValid()==false)
		{
			Log.v("seldanix_pay_service", "query the consumeId...");
			errorData = doQueryConsumeId();
			if(errorData.getErrorCode()!=-1)
			{
				Log.v("seldanix_pay_service", "query the consumeId failed!");
				return;
			}else
			{
				Log.v("seldanix_pay_service", "query the consumeId succeed!");
			}
		}
		
		//compose the query confirm url
		String queryConfirmUrl = UrlComposer.getInstance(mContext).composeQueryConfirmUrl(mConsumeId,token,merchantId,clientSecret);
		String httpResponse = HttpTool.getHttpResponse(mContext, queryConfirmUrl);
		if(HttpTool.isResponseValid(httpResponse))
		{
			QueryConfirmResponseData confirmResponseData = HttpResponseParser.parseQueryConfirmResponse(httpResponse);
			if(confirmResponseData.getParseResult())
			{
				if(confirmResponseData.getResult())
				{
					Log.v("seldanix_pay_service", "query confirm response succeed!");
				}else
				{
					Log.v("seldanix_pay_service", "query confirm response failed!");
					// errorData is filled in but never returned or broadcast, so the outcome of
					// the confirm is visible only in the log.
					errorData.setErrorCode(confirmResponseData.getErrorCode());
					errorData.setErrorDescription(confirmResponseData.getErrorDescription());
				}
			}else
			{
				Log.v("seldanix_pay_service", "query confirm response parse failed!");
			}
		}else
		{
			Log.v("seldanix_pay_service", "the query confirm response is invalid!");
		}
	}
	
	//this method is used for query balance, it broadcasts the balance of user's account
	public void queryBalance(String serialNumber,String clientId)
	{
		ErrorData errorData = new ErrorData();
		// -1 is kept as the balance unless a successful response replaces it. It is broadcast only
		// when no error was recorded.
		int balance = -1;
		if(mConsumeId.equalsIgnoreCase("") || consumeIdValid()==false)
		{
			Log.v("seldanix_pay_service", "query the consumeId...");
			
			errorData = doQueryConsumeId();
			if(errorData.getErrorCode()!=-1)
			{
				//update the consume id failed status into the database
				if(mPayService.getDataBaseManager()!=null)
				{
					// For balance rows, status "4" marks a failed query.
					mPayService.getDataBaseManager().updateQueryBalanceData(serialNumber, "4",String.valueOf(errorData.getErrorCode()),errorData.getErrorDescription());
				}
				
				QueryBalanceBroadcastData queryBalanceBroadcastData = new QueryBalanceBroadcastData();
				queryBalanceBroadcastData.setAppKey(clientId);
				queryBalanceBroadcastData.setResult(false);
				queryBalanceBroadcastData.setErrorCode(errorData.getErrorCode());
				queryBalanceBroadcastData.setErrorComment(errorData.getErrorDescription());
				
				Log.v("seldanix_pay_service", "query consumeId failed!");
				PayExternalBroadcaster.getInstance(mContext).sendQueryBalanceBroadcast(queryBalanceBroadcastData);
				
				// Returns early so that the consume id failure is broadcast only once, not again
				// by the shared broadcast at the end.
				return;
			}else
			{
				//get the consume id succeed
				Log.v("seldanix_pay_service", "query the consumeId succeed!");
			}
		}
		
		//compose the query balance url
		String queryBalanceUrl = UrlComposer.getInstance(mContext).composeQueryBalanceUrl(mConsumeId);
		Log.v("seldanix_pay_service", "the query balance url is: " + queryBalanceUrl);
		String httpResponse = HttpTool.getHttpResponse(mContext, queryBalanceUrl);
		if(HttpTool.isResponseValid(httpResponse))
		{
			QueryBalanceResponseData balanceResponseData = HttpResponseParser.parseQueryBalanceResponse(httpResponse);
			if(balanceResponseData.getParseResult())
			{
				//parse the response succeed
				if(balanceResponseData.getResult())
				{
					//get the balance succeed
					balance = balanceResponseData.getBalance();
				}else
				{
					Log.v("seldanix_pay_service", "query balance response failed!");
					errorData.setErrorCode(balanceResponseData.getErrorCode());
					errorData.setErrorDescription(balanceResponseData.getErrorDescription());
				}
			}else
			{
				//parse the response error
				Log.v("seldanix_pay_service", "query balance response parse failed!");
				// Only this invalid response case and the consume id failure write the failure to
				// the database. A parse failure or a server-side error is only broadcast.
				errorData = ErrorMap.getErrorData(10007);
			}
		}else
		{
			//received response is invalid
			Log.v("seldanix_pay_service", "the query balance response is invalid!");
			errorData = ErrorMap.getErrorData(10006);	
			if(mPayService.getDataBaseManager()!=null)
			{
				mPayService.getDataBaseManager().updateQueryBalanceData(serialNumber, "4", String.valueOf(errorData.getErrorCode()), errorData.getErrorDescription());
			}
		}
		
		//send the query balance result broadcast
		QueryBalanceBroadcastData queryBalanceBroadcastData = new QueryBalanceBroadcastData();
		queryBalanceBroadcastData.setAppKey(clientId);
		// Exactly one broadcast is sent for every path that reaches this point. The error code
		// decides whether the result is true or false.
		if(errorData.getErrorCode()!=-1)
		{
			Log.v("seldanix_pay_service", "query balance contains error, the errorcode is: " + errorData.getErrorCode());
			queryBalanceBroadcastData.setErrorCode(errorData.getErrorCode());
			queryBalanceBroadcastData.setErrorComment(errorData.getErrorDescription());
			queryBalanceBroadcastData.setResult(false);
		}else
		{
			Log.v("seldanix_pay_service","query balance succeed!");

			queryBalanceBroadcastData.setBalance(balance);
			queryBalanceBroadcastData.setResult(true);

		}
		
		PayExternalBroadcaster.getInstance(mContext).sendQueryBalanceBroadcast(queryBalanceBroadcastData);	
	}
	  
	private boolean consumeIdValid()
	{
		boolean bRet = true;
		// The id becomes invalid once its age reaches the expiry. For example, if it was fetched
		// at 1000 with an expiry of 60000, it is invalid from time 61000 on.
		if(System.currentTimeMillis() - mConsumeIdQueryTime >= mConsumeExpire)
			bRet = false;
		return bRet;
	}
	
	//if the error code came back is not -1, means the return of the interface contains error
	public ErrorData doQueryConsumeId()
	{
		ErrorData errorData = new ErrorData();
		
		String userId = ServiceTool.getInstance(mContext).getUserId();
		// The user id is the device's Android id, and the client credentials come from string
		// resources.
		String queryResponse = queryConsumeId(userId,ServiceTool.getInstance(mContext).getClientId(),ServiceTool.getInstance(mContext).getClientSecret());
		
		if(HttpTool.isResponseValid(queryResponse))
		{
			QueryConsumeIdResponseData queryConsumeIdResponseData = HttpResponseParser.parseQueryConsumeIdResponse(queryResponse);
			//check whether the response was parsed
			if(queryConsumeIdResponseData.getParseResult())
			{
				//the response doesn't contain error
				if(queryConsumeIdResponseData.getResult())
				{
					mConsumeId = queryConsumeIdResponseData.getConsumeId();
					mConsumeIdQueryTime = System.currentTimeMillis();
					mConsumeExpire = queryConsumeIdResponseData.getExpire();
				}else
				{
					Log.v("seldanix_pay_service", "the queryConsumeId response has error!");
					errorData.setErrorCode(queryConsumeIdResponseData.getErrorcode());
					errorData.setErrorDescription(queryConsumeIdResponseData.getErrordescription());
				}
					
			}else
			{
				//parse the queryResponse failed
				Log.v("seldanix_pay_service", "the queryConsumeId parse the response error!");
				// 10001 is for a response that could not be parsed and 10000 for an invalid or
				// missing response. A server-side error passes its own code through.
				errorData = ErrorMap.getErrorData(10001);
			}
		}else
		{
			//the queryResponse is null, the stating method must be error, or may hasn't the networkk
			Log.v("seldanix_pay_service", "the queryConsumeId response is null!");
			errorData = ErrorMap.getErrorData(10000);
		}	
		
		return errorData;
		
	}
	
	/**
	 * The result goes into the tokenData the caller supplies. The returned error code is -1 on
	 * success, 10004 on a parse failure and 10000 on an invalid response.
	 */
	public ErrorData doQueryToken(String consumeId, String clientId, String clientSecret, TokenData tokenData)
	{
		ErrorData errorData = new ErrorData();
		String queryResponse = queryToken(consumeId, clientId, clientSecret);
		
		if(HttpTool.isResponseValid(queryResponse))
		{
			QueryTokenResponseData queryTokenResponse = HttpResponseParser.parseQueryTokenResponse(queryResponse);
			//check whether the response was parsed
			if(queryTokenResponse.getParseResult())
			{
				//the response doesn't contain error
				if(queryTokenResponse.getResult())
				{
					tokenData.setToken(queryTokenResponse.getToken());
					tokenData.setPayurl(queryTokenResponse.getPayurl());
					tokenData.setTel(queryTokenResponse.getTel());
					
				}else
				{
					Log.v("seldanix_pay_service", "the query token response has error!");
					errorData.setErrorCode(queryTokenResponse.getErrorcode());
					errorData.setErrorDescription(queryTokenResponse.getErrordescription());
				}
					
			}else
			{
				//parse the queryResponse failed
				Log.v("seldanix_pay_service", "parse the query token response error!");
				errorData = ErrorMap.getErrorData(10004);
			}
		}else
		{
			//the queryResponse is null, the stating method must be error, or may hasn't the networkk
			Log.v("seldanix_pay_service", "the queryResponse is null!");
			errorData = ErrorMap.getErrorData(10000);
		}	
		
		return errorData;
		
	}
	
	/**
	 * This shares the error mapping with doQueryToken. Only the request URL differs, because it
	 * carries the amount and goods text.
	 */
	public ErrorData doQueryTokenDirect(String consumeId, String clientId, String clientSecret, int cnyAmount, String goodsDescription, TokenData tokenData)
	{
		ErrorData errorData = new ErrorData();
		String queryResponse = queryTokenDirect(consumeId, clientId, clientSecret, cnyAmount, goodsDescription);
		
		if(HttpTool.isResponseValid(queryResponse))
		{
			QueryTokenResponseData queryTokenResponse = HttpResponseParser.parseQueryTokenResponse(queryResponse);
			//check whether the response was parsed
			if(queryTokenResponse.getParseResult())
			{
				//the response doesn't contain error
				if(queryTokenResponse.getResult())
				{
					tokenData.setToken(queryTokenResponse.getToken());
					tokenData.setPayurl(queryTokenResponse.getPayurl());
					tokenData.setTel(queryTokenResponse.getTel());
				}else
				{
					Log.v("seldanix_pay_service", "the query token response has error!");
					errorData.setErrorCode(queryTokenResponse.getErrorcode());
					errorData.setErrorDescription(queryTokenResponse.getErrordescription());
				}
					
			}else
			{
				//parse the queryResponse failed
				Log.v("seldanix_pay_service", "parse the query token response error!");
				errorData = ErrorMap.getErrorData(10004);
			}
		}else
		{
			//the queryResponse is null, the stating method must be error, or may hasn't the networkk
			Log.v("seldanix_pay_service", "the queryResponse is null!");
			errorData = ErrorMap.getErrorData(10000);
		}	
		
		return errorData;
		
	}
	
	//query consume id
	private String queryConsumeId(String userId, String clientId, String clientSecret)
	{
		String url = UrlComposer.getInstance(mContext).composeQueryConsumeIdUrl(userId, clientId, clientSecret);
		String queryResponse = HttpTool.getHttpResponse(mContext, url);
		return queryResponse;
	}
	
	//query token
	private String queryToken(String consumeId, String clientId, String clientSecret)
	{
		String url = UrlComposer.getInstance(mContext).composeQueryTokenUrl(consumeId, clientId, clientSecret);
		String queryResponse = HttpTool.getHttpResponse(mContext, url);
		return queryResponse;
	}
	
	//direct query token
	private String queryTokenDirect(String consumeId, String clientId, String clientSecret, int cnyAmount, String goodsDescription)
	{
		String url = UrlComposer.getInstance(mContext).composeQueryTokenDirectUrl(consumeId, clientId, clientSecret, cnyAmount, goodsDescription);
		String queryResponse = HttpTool.getHttpResponse(mContext, url);
		return queryResponse;
	}
	
	//get the consumeid
	public String getConsumeId()
	{
		return mConsumeId;
	}
	
	//if the status in any timerData is "64" or "1", we think the map is not empty
	public boolean isTimerDataMapEmpty()
	{
		boolean bRet = true;
		if(mTimerDataMap.isEmpty()==false)
		{
			Collection<TimerData> values = mTimerDataMap.values();
			Iterator<TimerData> iter = values.iterator();
			while(iter.hasNext())
			{
				TimerData timerData = iter.next();
				if(timerData!=null)
				{
					if(String.valueOf(64).equals(timerData.getStatusCode())|| 
							"1".equals(timerData.getStatusCode()))
					   {
						     bRet=false;
						     break;
					   }
				}	
			}   
		}		
		return bRet;
	}
	
	//get the token from the time data map
	//first judge the timerDataMap is empty, if not continue
	//search all the key, find the first entry with status "64" or "1", return the token
	public String getTokenFromTimerDataMap()
	{
		String  token = "";
		if(isTimerDataMapEmpty()==false)
		{
			Set<Map.Entry<String, TimerData>> entrys = mTimerDataMap.entrySet();
			Iterator<Entry<String, TimerData>> iter = entrys.iterator();
			while(iter.hasNext())
			{
				Entry<String , TimerData> entry = iter.next();
				TimerData timerData = entry.getValue();
				if(String.valueOf(64).equals(timerData.getStatusCode()) || "1".equals(timerData.getStatusCode()))
				{
					//get the first one
					token = entry.getKey();
					break;
				}
				
			}
			
		}
		
		return token;
	}
	
	//cancel all the timer and clear the timerDataMap
	public void cancelAllTimer()
	{
		Collection<TimerData> values = mTimerDataMap.values();
		Iterator<TimerData> iter = values.iterator();
		while(iter.hasNext())
		{
			TimerData timerData = iter.next();
			if(timerData!=null)
			{
				Timer timer = timerData.getTimer();
				if(timer!=null)
				{
					timer.cancel();
				}
			}
		}
		// The map is cleared after every timer has been cancelled, so no Timer is lost while it is
		// still running.
		mTimerDataMap.clear();
	}
	
	//cancel the timer which has been used
	public void cancelTimer(String payToken)
	{
		// An unknown token is ignored. Removing the entry after cancelling means a later
		// findTimerData call returns false for that token.
		TimerData timerData = mTimerDataMap.get(payToken);
		if(timerData != null)
		{
			Timer timer = timerData.getTimer();
			if(timer!=null)
			{
				Log.v("seldanix_pay_service", "cancel the timer with token: " + payToken);
				timer.cancel();
			}
			mTimerDataMap.remove(payToken);
		}
	}
	
	public void addTimerData(String tokenString, TimerData timerData)
	{
		// Replaces any entry for the same token without cancelling its timer. Callers that might
		// replace an entry go through cancelTimer first.
		mTimerDataMap.put(tokenString, timerData);
	}
	
	//used to find the timerdata in the data map
	public boolean findTimerData(String tokenString)
	{
		return mTimerDataMap.containsKey(tokenString);
	}
	
	//used to update the status method
	public void updateStatus(String tokenString,String updateStatus)
	{
		// Unknown tokens are ignored, so a status update never creates an entry.
		TimerData timerData = mTimerDataMap.get(tokenString);
		if(timerData != null)
		{	
			timerData.setStatusCode(updateStatus);
		}
		
	}
	
	//this function creates the new timer
	//the delayTime should be at most ten minutes, else the payment fails
	//and it also can update its status to the datamap with the token string
	public void createNewTimer(String payToken, String serialNumber, String payTokenStatus, int delayTime)
	{
		//first, cancel the older timer with the same token if exists
	    cancelTimer(payToken);
	    
	    // 600000 ms is ten minutes. A value at or below that polls with the same delay for the
	    // first run and for the period, so a value of 0 or less would make schedule throw.
	    if(delayTime<=600000)
	    {
	    	//can create the timer with according delayTime
	        //create the new Timer and store it into timerDataMap
	    	Timer timer = new Timer(true);
	    	timer.schedule(new CheckRechargeResultTask(mContext, mPayService, payToken, serialNumber, "direct_recharge",delayTime),delayTime,delayTime);
	    	TimerData timerData = new TimerData();
	    	timerData.setTimer(timer);
	    	
	    	timerData.setStatusCode(payTokenStatus);
	    	addTimerData(payToken,timerData);	
	    	Log.v("seldanix_pay_service", "create new Timer, token:" + payToken + "serialNumber:" + serialNumber + "status:" + payTokenStatus + "delayTime:" + delayTime);
	    }else
	    {
	    	//in this situation, the delaytime is more than ten minutes, the timer won't be started and the payment failed
	    	//first, return the result to the app
	    	
	    	ErrorData errorData =  new ErrorData();
	    	// 10009 ends the payment: the row is set to "6" and the failure is broadcast. No timer
	    	// remains for this token because cancelTimer already ran.
	    	errorData = ErrorMap.getErrorData(10009);
	    	//update the payment data into the database
	    	if(mPayService.getDataBaseManager()!=null)
	    	{
	    		mPayService.getDataBaseManager().updateRechargeData(serialNumber, "6", String.valueOf(errorData.getErrorCode()), errorData.getErrorDescription());
	    	}
	    	//send a error code using internal broadcast and external broadcast
	    	RechargeBroadcastData rechargeBroadcastData = new RechargeBroadcastData();
			rechargeBroadcastData.setAppKey(mPayService.getDataBaseManager().getAppKeyByToken(payToken));
			rechargeBroadcastData.setSerialNumber(serialNumber);
			rechargeBroadcastData.setResult(false);
			rechargeBroadcastData.setErrorCode(errorData.getErrorCode());
			rechargeBroadcastData.setErrorComment(errorData.getErrorDescription());
			PayInternalBroadcaster.getInstance(mContext).sendRechargeResultBroadcast(rechargeBroadcastData);
			PayExternalBroadcaster.getInstance(mContext).sendRechargeBroadcast(rechargeBroadcastData);
			
	    }
		
	}
}

/*
 * Turns JSON reply bodies from the payment server into data objects. Each parser trims and parses
 * the text, then branches on the "erron" key. If the key is present, the reply is a server error:
 * result is false and the code and description are copied. If it is absent, the reply is a success
 * and its specific fields are read. parseResult reports whether parsing and every required read
 * succeeded, so callers check it before result. A null input throws NullPointerException from
 * trim(), which no parser catches.
 */
package com.seldanix.tools;

import com.seldanix.data.CheckRechargeResultData;
import com.seldanix.data.QueryBalanceResponseData;
import com.seldanix.data.QueryConfirmResponseData;
import com.seldanix.data.QueryConsumeIdResponseData;
import com.seldanix.data.QueryTokenResponseData;
import com.seldanix.data.RechargeBroadcastData;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseParser {

	/**
	 * Has no error branch or parse flag. On a JSONException it returns the object with whatever
	 * was set before the failure, e.g. the serial number alone when "appkey" is missing.
	 */
	public static RechargeBroadcastData parseRechargeResponse(String orderResult) 
	{	
		RechargeBroadcastData retData = new RechargeBroadcastData();

		JSONObject ajson = null;
		try {
			ajson = new JSONObject(orderResult.trim());
			retData.setSerialNumber(ajson.getString("serialnumber"));
			retData.setAppKey(ajson.getString("appkey"));
		} catch (JSONException e) {
			e.printStackTrace();
		}				 
		return retData;
	}
	
	public static QueryBalanceResponseData parseQueryBalanceResponse(String orderResult)
	{
		QueryBalanceResponseData retData = new QueryBalanceResponseData();
		JSONObject ajson = null;
		try {
			ajson = new JSONObject(orderResult.trim());
			// A key named "erron" marks an error reply even when the success fields are also
			// present.
			if(ajson.has("erron"))
			{
				retData.setResult(false);
				retData.setErrorCode(ajson.getInt("erron"));
				retData.setErrorDescription(ajson.getString("errordescription"));
				// Set only after both reads succeed; a missing "errordescription" jumps to the
				// catch, leaving result false and parseResult false.
				retData.setParseResult(true);
			}
			else
			{
				retData.setResult(true);
				retData.setBalance(ajson.getInt("account"));
				retData.setParseResult(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			retData.setParseResult(false);
		}
		return retData;
	}
	
	public static QueryConsumeIdResponseData parseQueryConsumeIdResponse(String orderResult)
	{
		QueryConsumeIdResponseData retData = new QueryConsumeIdResponseData();
		JSONObject ajson = null;
		try {
			ajson = new JSONObject(orderResult.trim());
			if(ajson.has("erron"))
			{
				retData.setResult(false);
				retData.setErrorcode(ajson.getInt("erron"));
				retData.setErrordescription(ajson.getString("errordescription"));
				retData.setParseResult(true);
			}
			else
			{
				retData.setResult(true);
				retData.setConsumeId(ajson.getString("consumerid"));
				retData.setExpire(ajson.getLong("expire"));
				retData.setParseResult(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			retData.setParseResult(false);
		}
		return retData;
	}
	
	public static QueryTokenResponseData parseQueryTokenResponse(String orderResult)
	{
		QueryTokenResponseData retData = new QueryTokenResponseData();
		JSONObject ajson = null;
		try {
			ajson = new JSONObject(orderResult.trim());
			if(ajson.has("erron"))
			{
				retData.setResult(false);
				retData.setErrorcode(ajson.getInt("erron"));
				retData.setErrordescription(ajson.getString("errordescription"));
				retData.setParseResult(true);
			}
			else
			{
				retData.setResult(true);
				retData.setToken(ajson.getString("paytoken"));
				retData.setExpire(ajson.getLong("expire"));
				retData.setPayurl(ajson.getString("payurl"));
				// "tel" is optional; when it is absent, setTel is never called.
				String tel = "";
				if(ajson.has("tel"))
				{
					tel = ajson.getString("tel");
					retData.setTel(tel);
				}
				retData.setParseResult(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			retData.setParseResult(false);
		}
		return retData;
	}
	
	public static QueryConfirmResponseData parseQueryConfirmResponse(String orderResult)
	{	
		QueryConfirmResponseData retData = new QueryConfirmResponseData();
		JSONObject ajson = null;
		try {
			ajson = new JSONObject(orderResult.trim());
			if(ajson.has("erron"))
			{
				retData.setResult(false);
				retData.setErrorCode(ajson.getInt("erron"));
				retData.setErrorDescription(ajson.getString("errordescription"));
				retData.setParseResult(true);
			}
			else
			{
				retData.setResult(true);
				retData.setParseResult(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			retData.setParseResult(false);
		}
		return retData;
	}
	
	public static CheckRechargeResultData parseCheckRechargeResponse(String orderResult)
	{
		CheckRechargeResultData retData = new CheckRechargeResultData();
		JSONObject ajson = null;
		try {
			ajson = new JSONObject(orderResult.trim());
			if(ajson.has("erron"))
			{
				retData.setResult(false);
				// Unlike the other parsers, this one keeps the error code as a string. getString
				// also accepts a numeric value, so {"erron":12} gives "12".
				retData.setErrorNo(ajson.getString("erron"));
				retData.setErrorDescription(ajson.getString("errordescription"));
				retData.setParseResult(true);
			}
			else
			{
				retData.setResult(true);
				// Set before the required reads below. If "status" or "expire" is missing, the
				// catch resets it to false while result stays true.
				retData.setParseResult(true);	
				retData.setStatus(ajson.getString("status"));
				// "description" is optional and is left unset when absent.
				if(ajson.has("description"))
					retData.setStatusDescription(ajson.getString("description"));
				retData.setExpire(ajson.getLong("expire"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			retData.setParseResult(false);
		}
		return retData;	
	}	
}

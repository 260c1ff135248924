/*
 * Routes UI events to one registered Handler as Messages whose Bundle carries an int
 * "message_type" plus payload keys. getInstance lazily creates the single instance, and
 * setMessageHandler installs or clears the receiver. Each send method builds its own Bundle and
 * posts it, silently dropping it when no Handler is set. Handler.sendMessage may be called from
 * any thread and the message is handled on the Handler's Looper, which lets DialogManager's timer
 * thread request exit.
 */
package com.seldanix.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldanix.data.RechargeBroadcastData;

public class MessageSender 
{
	private static MessageSender mMessageInstance = null;	
	private Handler mMessageHandler = null;
	
	private MessageSender()
	{}
	
	public static MessageSender getInstance()
	{
		if(null == mMessageInstance)
		{
			Log.v("seldanix_pay_service", "init the messageSender of payment!"); 
			mMessageInstance = new MessageSender();
		}
		return mMessageInstance;
	}
	
	public void setMessageHandler(Handler handler)
	{
		mMessageHandler = handler;
		if(mMessageHandler != null)
			Log.v("seldanix_pay_service", "in setMessageHandler: not null");
		else
			Log.v("seldanix_pay_service", "in setMessageHandler: null");
		Log.v("seldanix_pay_service", this.toString());
	}
	
	public void sendLoadPageMessage(String qrcodeString, String tel)
	{
		// The type lives only in the Bundle and what stays 0, so the receiver must switch on
		// "message_type" and read that type's keys; type 0 uses "qrcode" and "tel".
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message_type", 0);
		bundle.putString("qrcode", qrcodeString);
		bundle.putString("tel", tel);
		msg.setData(bundle);	
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(msg);	
	}
	
	public void sendRechargeResultMessage(RechargeBroadcastData rechargeBroadcastData)
	{
		Log.v("seldanix_pay_service", "in send recharge result message!");
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Type 1 here and type 10 below carry the same four keys and differ only in this type
		// value.
		bundle.putInt("message_type", 1);
		
		// The getters are read before the handler check, so a null rechargeBroadcastData throws
		// NullPointerException even when no Handler is set.
		bundle.putString("serialnumber", rechargeBroadcastData.getSerialNumber());
		bundle.putBoolean("result", rechargeBroadcastData.getResult());
		bundle.putInt("errorcode", rechargeBroadcastData.getErrorCode());
		bundle.putString("errorcomment", rechargeBroadcastData.getErrorComment());
		Log.v("seldanix_pay_service", "send recharge result message!");
		msg.setData(bundle);
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(msg);	
	}
	
	public void sendRechargeLockedMessage(RechargeBroadcastData rechargeBroadcastData)
	{
		Log.v("seldanix_pay_service", "in send recharge locked message!");
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message_type", 10);
		
		bundle.putBoolean("result", rechargeBroadcastData.getResult());
		bundle.putInt("errorcode", rechargeBroadcastData.getErrorCode());
		bundle.putString("errorcomment", rechargeBroadcastData.getErrorComment());
		bundle.putString("serialnumber", rechargeBroadcastData.getSerialNumber());
		
		Log.v("seldanix_pay_service", "send recharge locked message!");
		msg.setData(bundle);
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(msg);	
	}
	
	public void sendModifyButtonStatusMessage(boolean bEnabled)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message_type", 3);
		bundle.putBoolean("enable", bEnabled);
		msg.setData(bundle);	
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(msg);	
	}
	
	public void sendCountDownMessage(String seconds)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message_type", 4);
		// The countdown travels as a String, not an int, so the receiver must read it with
		// getString.
		bundle.putString("countdown", seconds);
		msg.setData(bundle);	
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(msg);	
	}
	
	public void sendShowInvalidPhoneNumberDialogMessage()
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Type 6 carries its fixed tip text in the Bundle under "tip" instead of taking it from
		// the caller.
		bundle.putInt("message_type", 6);
		bundle.putString("tip", "\ufffd\ufffd\ufffd\ufffd\ufffd\u54c4\ufffd\u98ce\ufffd\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\u951b\ufffd\u7487\u70fd\ufffd\ufffd\ufffd\ufffd\u62cc\ufffd\ufffd\ufffd\ufffd\ufffd!");
		msg.setData(bundle);	
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(msg);	
	}
	
	public void sendExitAppMessage()
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Type 7 has no payload; DialogManager sends it from its OK buttons and when the error
		// countdown ends.
		bundle.putInt("message_type", 7);
		msg.setData(bundle);	
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(msg);	
	}
	
	public void sendUpdateTokenMessage(String token)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message_type", 8);
		bundle.putString("token", token);
		msg.setData(bundle);	
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(msg);
	}
	
	public void sendUpdateQrcodeMessage(String serialNumber)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message_type", 9);
		bundle.putString("serialnumber", serialNumber);
		msg.setData(bundle);
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(msg);
	}
 }

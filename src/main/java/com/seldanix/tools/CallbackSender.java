/*
 * Keeps one process-wide Handler and forwards Bundles to it as Messages. getInstance lazily
 * creates the single instance, setCallbackHandler stores or clears the target, and sendMessage
 * posts a Bundle, dropping it while no Handler is set.
 */
package com.seldanix.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class CallbackSender {	
	private static CallbackSender mCallbackInstance = null;	
	private Handler mCallbackHandler = null;
	
	private CallbackSender()
	{}
	
	public static CallbackSender getInstance()
	{
		if(null == mCallbackInstance)
		{
			Log.v("seldanix_pay_service", "init the CallbackSender of payment!"); 
			mCallbackInstance = new CallbackSender();
		}
		return mCallbackInstance;
	}
	
	public void setCallbackHandler(Handler handler)
	{
		mCallbackHandler = handler;
		if(mCallbackHandler != null)
			Log.v("seldanix_pay_service", "in setCallbackHandler: not null");
		else
			Log.v("seldanix_pay_service", "in setCallbackHandler: null");
		Log.v("seldanix_pay_service", this.toString());
	}
	
	public void sendMessage(Bundle bundle)
	{
		// Only the data Bundle is set and what stays 0, so the receiver must tell messages apart
		// by the Bundle contents.
		Message msg = Message.obtain();
		msg.setData(bundle);
		if(mCallbackHandler != null)
			mCallbackHandler.sendMessage(msg);		
	}
}

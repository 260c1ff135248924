/*
 * Connects the activity to a phone-side controller through the bridge client and turns JSON
 * command strings from the phone into remote key events on the activity. The constructor starts
 * the bridge with a control page setting; once the bridge reports it is ready, mOnBridgeInited
 * registers mCmdStringListener and asks the activity to lay out the QR code image. Every string
 * from the phone then reaches processCmdMessageFromPhone, while SendMessage, IsPhoneConnected and
 * onDestroy pass straight through to the same client.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherBaseMessengerDispatcher
{ 
	private final static String TAG = "LauncherBaseMessengerDispatcher";
	
	private Context mContext = null;
	private NativeActivity mNativeActivity = null;
	private MainActivity mMainActivity = null;
	private SeldaNixTvBridgeClient mSeldaNixTvBridgeClient = null;

	/**
	 * The activity must be both a NativeActivity and a MainActivity, since it is cast to each; the
	 * page setting JSON travels to the bridge under the SETTING_JSON key.
	 */
	public LauncherBaseMessengerDispatcher(Activity activity, String content_id, String control_url, String page_version_name, String page_setting_json)
	{
	   mContext = activity;
	   mNativeActivity = (NativeActivity)activity;
	   mMainActivity = (MainActivity)activity;
	   
	   SeldaNixTvBridgeClient.ControlPageSetting control_page_setting = 
			   new SeldaNixTvBridgeClient.ControlPageSetting(control_url, page_version_name);
	   control_page_setting.addSettingValue("SETTING_JSON", page_setting_json);
	   mSeldaNixTvBridgeClient = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(
			   activity, content_id, control_page_setting, mOnBridgeInited);
	}
	
	/**
	 * Field initializers run before the constructor body, so this runnable already exists when it
	 * is passed to the bridge; it relies on mSeldaNixTvBridgeClient, which the constructor
	 * assigns.
	 */
	private Runnable mOnBridgeInited = new Runnable()
	{	
		@Override
		public void run()
		{
			mSeldaNixTvBridgeClient.addStringListener(mCmdStringListener);
			mMainActivity.layoutQrcodeImage(mSeldaNixTvBridgeClient);
		}
	};
	
	
	 /**
	  * Ignores which string was listened for and forwards only the value to the command
	  * dispatcher.
	  */
	 private SeldaNixTvBridgeClient.StringListener mCmdStringListener = new SeldaNixTvBridgeClient.StringListener() {
		@Override
		public void onStringEvent(String listen_string, String value) 
		{
			processCmdMessageFromPhone(value);
		}
	   };
   
	public void processCmdMessageFromPhone(String msgFromPhone)
	{
		Log.i(TAG, "OnAsyncIpcMessage(): phone msg=" + msgFromPhone);
		// When the native status is anything other than 4, only key_ok is acted on, through
		// handleRemoteKeyEvent, and every other command is dropped.
		if (mNativeActivity.getAppStatus() != 4)
		{
			Log.i(TAG, "OnAsyncIpcMessage(): found activity is no active, ignore messesage=" + msgFromPhone);
			try
			{
				JSONObject msg_obj = new JSONObject(msgFromPhone);
				String command = msg_obj.getString("command");
				if (command.equals("key_ok"))
				{
					mNativeActivity.handleRemoteKeyEvent();
				}
			}
			catch (JSONException e)
			{
				Log.e(TAG, "dispatch message 1: JSON error");
			}
			return;
		}
		try
		{
			JSONObject msg_obj = new JSONObject(msgFromPhone);
			// Each known command maps to a key name plus 0 for the press form or 1 for the release
			// form, for example key_left gives LEFT 0 and key_leftrelease gives LEFT 1; down uses
			// key_downkeydown and key_downkeyup, and unknown commands or messages without a
			// command field do nothing.
			if (msg_obj.has("command"))
			{
				if (msg_obj.getString("command").equals("key_downkeydown"))
				 {
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_downkeydown");
					mMainActivity.onRemoteKeyEvent("DOWN", 0);
				}
				if (msg_obj.getString("command").equals("key_downkeyup"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_downkeyup");
					mMainActivity.onRemoteKeyEvent("DOWN", 1);
				}

				if (msg_obj.getString("command").equals("key_up"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_up");
					mMainActivity.onRemoteKeyEvent("UP", 0);
				}

				if (msg_obj.getString("command").equals("key_uprelease"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_uprelease");
					mMainActivity.onRemoteKeyEvent("UP", 1);
				}

				if (msg_obj.getString("command").equals("key_ok"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_ok");
					mMainActivity.onRemoteKeyEvent("OK", 0);
				}
				
				if (msg_obj.getString("command").equals("key_okrelease"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_okrelease");
					mMainActivity.onRemoteKeyEvent("OK", 1);
				}
				
				if (msg_obj.getString("command").equals("key_hit"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_hit");
					mMainActivity.onRemoteKeyEvent("HIT", 0);
				}
				
				if (msg_obj.getString("command").equals("key_hitrelease"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_hitrelease");
					mMainActivity.onRemoteKeyEvent("HIT", 1);
				}
				
				if (msg_obj.getString("command").equals("key_left"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_left");
					mMainActivity.onRemoteKeyEvent("LEFT", 0);
				}
				
				if (msg_obj.getString("command").equals("key_leftrelease"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_leftrelease");
					mMainActivity.onRemoteKeyEvent("LEFT", 1);
				}
				
				if (msg_obj.getString("command").equals("key_right"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_right");
					mMainActivity.onRemoteKeyEvent("RIGHT", 0);
				}
	
				if (msg_obj.getString("command").equals("key_rightrelease"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_rightrelease");
					mMainActivity.onRemoteKeyEvent("RIGHT", 1);
				}
	
				if (msg_obj.getString("command").equals("key_back"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_back");
					mMainActivity.onRemoteKeyEvent("BACK", 0);
				}
	
				if (msg_obj.getString("command").equals("key_backrelease"))
				{
					Log.i(TAG, "OnAsyncIpcMessage(): command = key_backrelease");
					mMainActivity.onRemoteKeyEvent("BACK", 1);
				}
				
			}
		}
		catch (JSONException e)
		{
			// Malformed JSON is logged and the message dropped.
			Log.e(TAG, "dispatch message 3: JSON error");
		}
	}
	
	public void SendMessage(String json)
	{
		Log.i(TAG, "SendMessage json=" + json);
		mSeldaNixTvBridgeClient.sendStringToPhone(json);
	}

	public boolean IsPhoneConnected()
	{
		return mSeldaNixTvBridgeClient.isPhoneConnected();
	}
	
	/**
	 * Ends the bridge connection; nothing in this class reconnects it afterwards.
	 */
	public void onDestroy()
	{
		mSeldaNixTvBridgeClient.disconnectFromService();
	}
}

/*
 * Connects a phone controller to the Baobeimaotv activity. The constructor creates a
 * SeldaNixTvBridgeClient, and when the bridge reports it is ready, the ready callback registers a
 * string listener. Each string from the phone is parsed as JSON, and its "command" field becomes
 * one or more sendKeyToApp calls. A command can be a fixed key press, a raw code/action pair, or a
 * key picked from a speech recognition result. SendMessage, IsPhoneConnected and onDestroy all use
 * the same client, so each of them needs the constructor to have run first.
 */
package com.ci123.nbg.baobeimaotv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Ci123MessengerDispatcher  
{
	/**
	 * Set from the factory's return value in the constructor; listener registration and every
	 * outgoing call go through this client.
	 */
	SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;

    private static final String TAG = "Ci123MessengerDispatcher";
    /**
     * Passed to the bridge factory as its ready callback, so the listener is only registered once
     * the bridge is ready. Field initializers run before the constructor body, so this runnable
     * and mCmdStringListener both exist before the factory is called.
     */
    private Runnable mOnBridgeInited = new Runnable() {
        @Override
        public void run() {
            mSeldaNixTvBridgeClient.addStringListener(mCmdStringListener);
        }
    };
    
	 private Context                 mContext;
	 /**
	  * Points to the same object as mContext, cast to Baobeimaotv. Passing any other Activity to
	  * the constructor throws ClassCastException.
	  */
	 private Baobeimaotv mGameActivity;
	 
	 public Ci123MessengerDispatcher(Activity activity,String content_id, String control_url, String page_version_name, String page_setting_json) 
    {
        mContext = activity;
        mGameActivity=(Baobeimaotv)activity;
        
        // load page settings
        SeldaNixTvBridgeClient.ControlPageSetting page_setting = new SeldaNixTvBridgeClient.ControlPageSetting(control_url, page_version_name);
        // The page setting JSON is handed to the bridge unparsed, under the key SETTING_JSON.
        page_setting.addSettingValue("SETTING_JSON", page_setting_json);
        
     // create bridge server
        mSeldaNixTvBridgeClient = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(activity,
        		content_id, page_setting, mOnBridgeInited);
           
    }

    /**
     * 监听用户手机发来的字符串命令消息。接到命令后，把命令分发给相应的处理方法。
     */
    private SeldaNixTvBridgeClient.StringListener mCmdStringListener = new SeldaNixTvBridgeClient.StringListener()
    {
        @Override
        public void onStringEvent(String listen_string, String value)
        {
            // Only the value is used and listen_string is ignored, so every string event is
            // handled as a command message.
            processCmdMessageFromPhone(value);
        }
    };

    private void processCmdMessageFromPhone(String msg_from_phone)
    {
        Log.i(TAG, "processCmdMessageFromPhone(): phone msg=" + msg_from_phone);
        try
        {
            // Text that is not a JSON object throws JSONException here, and the catch below only
            // logs it. A JSON object without "command" is ignored without any log of the skip.
            JSONObject json = new JSONObject(msg_from_phone);

            if(json.has("command"))
            {
                // Each check is a separate if rather than an else-if, so the command is compared
                // with every name, but it can equal at most one of them. The keydown commands send
                // action 1 and the keyup commands send action 0, so the phone can hold a key
                // between the two messages.
                if(json.getString("command").equals("key_leftkeydown")) {
                // handle command
                    Log.i(TAG, "OnAsyncIpcMessage(): command = key_leftkeydown");
                    mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_LEFT, 1);
                }

                if(json.getString("command").equals("key_leftkeyup")) {
                // handle command
                    Log.i(TAG, "OnAsyncIpcMessage(): command = key_leftkeyup");
                    mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_LEFT, 0);
                }

                if(json.getString("command").equals("key_rightkeydown")) {
                // handle command
                    Log.i(TAG, "OnAsyncIpcMessage(): command = key_rightkeydown");
                    mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
                }

                if(json.getString("command").equals("key_rightkeyup")) {
                // handle command
                    Log.i(TAG, "OnAsyncIpcMessage(): command = key_rightkeyup");
                    mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
                }
                
                if(json.getString("command").equals("key_okkeydown")) {
                    // handle command
                        Log.i(TAG, "OnAsyncIpcMessage(): command = key_okkeydown");
                        mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_CENTER, 1);
                 }

                 if(json.getString("command").equals("key_okkeyup")) {
                    // handle command
                        Log.i(TAG, "OnAsyncIpcMessage(): command = key_okkeyup");
                        mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_CENTER, 0);
                    }

                // These commands send a full tap: action 1 and then action 0 for the same key, in
                // that order.
                if (json.getString("command").equals("key_ok")) {
                	Log.i(TAG, "OnAsyncIpcMessage(): command = key_ok");
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_CENTER, 1);
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_CENTER, 0);
                }
                if (json.getString("command").equals("key_left")) {
                	Log.i(TAG, "OnAsyncIpcMessage(): command = key_left");
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_LEFT, 1);
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_LEFT, 0);
                    }
                if (json.getString("command").equals("key_right")) {
                	Log.i(TAG, "OnAsyncIpcMessage(): command = key_right");
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
                    }
                if (json.getString("command").equals("key_up")) {
                	Log.i(TAG, "OnAsyncIpcMessage(): command = key_up");
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_UP, 1);
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_UP, 0);
                }
                if (json.getString("command").equals("key_down")) {
                	Log.i(TAG, "OnAsyncIpcMessage(): command = key_down");
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_DOWN, 1);
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_DOWN, 0);
                        }
                if (json.getString("command").equals("key_back")) {
                	Log.i(TAG, "OnAsyncIpcMessage(): command = key_back");
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_BACK, 1);
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_BACK, 0);
                        }
                // The volume commands send only action 1, with no 0 after it.
                if (json.getString("command").equals("key_volumn_up")) {
                	Log.i(TAG, "OnAsyncIpcMessage(): command = key_volumn_up");
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_VOLUME_UP, 1);
                        }
                if (json.getString("command").equals("key_volumn_down")) {
                	Log.i(TAG, "OnAsyncIpcMessage(): command = key_volumn_down");
                	mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_VOLUME_DOWN, 1);
                        }
                // For raw key events, code and action are read as strings and parsed as ints. For
                // example, {"command":"key_event","code":"19","action":"1"} gives sendKeyToApp(19,
                // 1). A non-numeric value is logged here, while a missing field throws
                // JSONException to the outer catch.
                if (json.getString("command").equals("key_event")) {
                	Log.i(TAG, "OnAsyncIpcMessage(): command = key_event");
                	try{
                		int code=Integer.parseInt(json.getString("code"));
                		int action=Integer.parseInt(json.getString("action"));
                	mGameActivity.sendKeyToApp(code, action);
                	}
                	catch(NumberFormatException e){
                		Log.e(TAG, "OnAsyncIpcMessage(): command = key_event get not int parmeter");
                	}
                        } 
                if (json.getString("command").equals("speech")) {
                	// getString("des") runs before rst is checked, so a speech message without des
                	// ends in the outer catch and sends no key.
                	Log.i(TAG, "OnAsyncIpcMessage(): command = speech" + json.getString("des"));
                	
                	// Keys are sent only when rst equals "OK". Any other rst is logged as a
                	// failure, and a message with no rst does nothing after the log line.
                	if ( json.has("rst") && json.getString("rst").equals("OK")  ) {
                		parseGrammarResultAndDo(json.getString("des"));
                        }
                	else if ( json.has("rst") && !json.getString("rst").equals("OK")  ) {
                		Log.e(TAG, "voice recongize fail");
                        }
                	
                        } 
                
            }
        }
        catch (JSONException e)
        {
            // Errors are logged and swallowed here, so a malformed message never propagates back
            // into the bridge's listener call.
            Log.e(TAG, "dispatch message: JSON error");
        }
    }
    
    public void SendMessage(String json) 
	{
		Log.i(TAG, "SendMessage json="+json);
		// Forwards the string as given; nothing here checks that it is valid JSON or that a phone
		// is connected.
		mSeldaNixTvBridgeClient.sendStringToPhone(json);
    }
    
    public  boolean IsPhoneConnected() {
   	 return mSeldaNixTvBridgeClient.isPhoneConnected();
        }
    
    
    /**
     * The des text holds a "ws" array, and each entry has a "cw" array of candidates with a word
     * "w" and an integer score "sc". The candidate with the highest score across all entries
     * becomes the action.
     */
    private void parseGrammarResultAndDo(String json) {
		StringBuffer ret = new StringBuffer();
		String action="";
		int confi=0;
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 取置信度最高的识别结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				for (int j = 0; j < items.length(); j++) {
					JSONObject obj = items.getJSONObject(j);
					// A candidate containing "nomatch" ends the method at once, so no key is sent
					// even if an earlier candidate scored higher.
					if(obj.getString("w").contains("nomatch"))
					{
						ret.append("没有匹配结果.");
						return;
					}
					ret.append("结果=" + obj.getString("w")); 
					ret.append("置信度=" + obj.getInt("sc"));
					ret.append("\n");
					// Because the test is strictly greater-than, the first of several equally
					// scored candidates wins. confi starts at 0, so a candidate scoring 0 or less
					// is never chosen; action then stays empty and no key is sent. For example,
					// candidates 向左 at 60 and then 向右 at 80 give action 向右 with confi 80.
					if(obj.getInt("sc")>confi)
					{
						action=obj.getString("w");
						confi=obj.getInt("sc");
					}
					
				}
			}						
		} catch (Exception e) {
			e.printStackTrace();
			ret.append("没有匹配结果.");
			return;
		}
		
		 // The branches are tried in order, and only the first whose word appears anywhere in
		 // action sends its key, as a press followed by a release. An action that contains none of
		 // the words sends nothing.
		 if(action.contains("向上"))
		 {
			 mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_UP, 1);
	         mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_UP, 0);
         }
		 
		 else if(action.contains("向下"))
		 {
			 mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_DOWN, 1);
	         mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_DOWN, 0);	 
         }
		 
		 else if(action.contains("向左"))
		 {
			 mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_LEFT, 1);
	         mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_LEFT, 0);
         }
		 else if(action.contains("向右"))
		 {
			 mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
	         mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
         }
		 
		 else if(action.contains("确认"))
		 {
			 mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_CENTER, 1);
	         mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_DPAD_CENTER, 0);
         }
		 
		 else if(action.contains("返回"))
		 {
			 mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_BACK, 1);
	         mGameActivity.sendKeyToApp(KeyEvent.KEYCODE_BACK, 0);
         }
 		
	}
    
    /**
     * Ends the bridge connection created in the constructor. The string listener is not removed
     * here.
     */
    public void onDestroy() {
        mSeldaNixTvBridgeClient.disconnectFromService();
    }
}

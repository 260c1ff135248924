/*
 * Receives messages from the paired sender over the cast link, parses each one as JSON and routes
 * it into the game activity. The constructor stores the instance in the static mMessageProxy, so
 * the activity's static SendMessageToMobile can reply through it. A "key_event" command is turned
 * into a KeyEvent and handed to the activity's dispatchKeyEvent, and a message with "dest" set to
 * "game" is passed on to Cocos2dxGameActivity.SendMessageToGame.
 */
package cn.seldanix.cocos2dxgame;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.seldanix.service_client.CastLinkerReceiverPin;

import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dGameReceiverPin extends CastLinkerReceiverPin {

	/**
	 * Holds the most recently constructed pin; Cocos2dxGameActivity.SendMessageToMobile sends
	 * through whatever instance this holds.
	 */
	public static Cocos2dGameReceiverPin mMessageProxy = null;
	private static final String TAG = "Cocos2dGameReceiverPin";
	/**
	 * Pairing id passed to the superclass constructor.
	 */
	private static final String mSocketPairId = "C2Pn";
	private boolean isConnected = false;
	private Context mContext = null;
	private Cocos2dxGameActivity mGameActivity;

	public Cocos2dGameReceiverPin(Cocos2dxGameActivity activity) {
		super(activity, mSocketPairId);
		mContext = activity;
		mGameActivity = activity;
		mMessageProxy = this;
	}

	@Override
	protected void onConnected() {

		Log.i(TAG, "onConnected");

		isConnected = true;

		sendMessageToSender(TAG + " pin when connected");

	}

	@Override
	protected void onDisconnect() {
		Log.i(TAG, "onDisconnect");
	}

	@Override
	protected void onMessage(String hot_msg) {
		Log.i(TAG, "onMessage msg=" + hot_msg );
		try
		{
			JSONObject json = new JSONObject(hot_msg);
		    // The "command" and "dest" checks are independent, so a single JSON message can both
		    // inject a key and forward a game message.
		    if (json.has("command")) {
		    	if(json.getString("command").equals("key_event"))
		    	{
		    		Log.i(TAG, "onMessage(): command = key_event");
		    		try
		    		{
		    			// Both values arrive as strings and are parsed to ints. For example,
		    			// {"command":"key_event","code":"4","action":"0"} becomes
		    			// KeyEvent(ACTION_DOWN, KEYCODE_BACK), which the activity offers to its
		    			// back-key handler.
		    			int code = Integer.parseInt(json.getString("code"));
		    			int action = Integer.parseInt(json.getString("action"));
		    			KeyEvent key_event = new KeyEvent(action, code);
		    			mGameActivity.dispatchKeyEvent(key_event);
		    		}
		    		catch(NumberFormatException e)
		    		{
		    			Log.e(TAG, "onMessage(): command = key_event get not int parmeter");
		    		}
		    	}
		    }	
		    if (json.has("dest") ) {
		    	if(json.getString("dest").equals("game"))
		    	{
		    		String msg = json.getString("msg");
		    		Log.e(TAG, "message from tv:" + msg);
		    	    Cocos2dxGameActivity.SendMessageToGame(msg);
		    	}
		    }	
	     }
		 catch (JSONException e)
		 {
			 // Malformed JSON, or a missing "code", "action" or "msg" key (getString throws),
			 // lands here and drops the rest of the message.
			 Log.e(TAG, "dispatch message: JSON error");
		 }
	}

	public void SendMessage(String json) {
		Log.i(TAG, "SendMessage json=" + json);

		sendMessageToSender(json);
	}

}

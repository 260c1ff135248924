package com.drarorix;

import android.util.Log;
import android.view.KeyEvent;

import com.drarorix.gamelauncher.GameLauncher;
import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game launcher's link to the phone: the phone's buttons become the game's keys, and the
 * launcher tells the phone how loading goes.
 */
public class GameMessengerDispatcher {
	/**
	 * Only key_ok is honoured while the game is still downloading or the activity is paused; every
	 * other command waits for the game.
	 */
	private static final String TAG = "GameMessengerDispatcher";

	// phone command -> {key code, action}
	private static final Object[][] KEY_COMMANDS = {
		{"key_downkeydown", KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN},
		{"key_downkeyup", KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP},
		{"key_up", KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN},
		{"key_uprelease", KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP},
		{"key_ok", KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN},
		{"key_okrelease", KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP},
		{"key_left", KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN},
		{"key_leftrelease", KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP},
		{"key_right", KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN},
		{"key_rightrelease", KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP},
		{"key_back", KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN},
		{"key_backrelease", KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP},
	};

	private GameActivity mGameActivity;
	private SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;

	/**
	 * The constructor passes mOnBridgeInited, which is already set because field initializers run
	 * before the constructor body.
	 */
	public GameMessengerDispatcher(GameActivity activity, String content_id, String control_url, String page_version_name) {
		mGameActivity = activity;
		SeldaNixTvBridgeClient.ControlPageSetting control_page_setting =
				new SeldaNixTvBridgeClient.ControlPageSetting(control_url, page_version_name);
		mSeldaNixTvBridgeClient = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(
				activity, content_id, control_page_setting, mOnBridgeInited);
	}

	/**
	 * Listening starts only once the bridge is up, so commands from the phone are not handled
	 * before that.
	 */
	private Runnable mOnBridgeInited = new Runnable() {
		@Override
		public void run() {
			mSeldaNixTvBridgeClient.addStringListener(mCmdStringListener);
			((GameLauncher) mGameActivity).layoutQrcodeImage(mSeldaNixTvBridgeClient);
		}
	};

	private SeldaNixTvBridgeClient.StringListener mCmdStringListener = new SeldaNixTvBridgeClient.StringListener() {
		@Override
		public void onStringEvent(String listen_string, String value) {
			processCmdMessageFromPhone(value);
		}
	};

	/**
	 * The message must be JSON holding a string "command". Malformed input or a missing key is
	 * logged and dropped.
	 */
	public void processCmdMessageFromPhone(String msg_from_phone) {
		Log.i(TAG, "processCmdMessageFromPhone(): phone msg=" + msg_from_phone);
		String command;
		try {
			command = new JSONObject(msg_from_phone).getString("command");
		} catch (JSONException e) {
			Log.e(TAG, "dispatch message: JSON error");
			return;
		}
		// before the game runs, only OK is used: it answers the launcher's dialogs
		if (!mGameActivity.mGameDownloadDone || mGameActivity.mActivityIsPause) {
			if (command.equals("key_ok")) {
				mGameActivity.handleRemoteKeyEvent();
			}
			return;
		}
		// The loop does not stop at the first match, so a command listed twice would send its key
		// twice.
		for (Object[] key : KEY_COMMANDS) {
			if (key[0].equals(command)) {
				// KeyEvent takes the action first and the key code second, which is why key[2]
				// comes before key[1].
				mGameActivity.dispatchKeyEvent(new KeyEvent((Integer) key[2], (Integer) key[1]));
			}
		}
	}

	public void SendMessage(String json) {
		Log.i(TAG, "SendMessage json=" + json);
		mSeldaNixTvBridgeClient.sendStringToPhone(json);
	}

	public boolean IsPhoneConnected() {
		return mSeldaNixTvBridgeClient.isPhoneConnected();
	}

	public void onDestroy() {
		mSeldaNixTvBridgeClient.disconnectFromService();
	}
}

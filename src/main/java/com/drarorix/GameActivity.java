package com.drarorix;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.drarorix.gamelauncher.R;
import com.seldanix.data.QueryBalanceResponseData;
import com.seldanix.data.QueryConsumeIdResponseData;
import com.seldanix.tools.HttpResponseParser;
import com.seldanix.tools.HttpTool;
import com.seldanix.tools.ServiceTool;
import com.seldanix.tools.UrlComposer;
import com.velmenex.mobile.InputManager;
import com.velmenex.mobile.NativeApp;
import com.velmenex.mobile.NativeInputManager;

import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a downloaded native game: the loading screen (layout main) stays in place until the
 * subclass hides it, and the game starts only once the download is done
 * (doInternalCreate, doInternalStart, doInternalResume).
 */
public class GameActivity extends Activity {

	public static String TAG = "GameActivity";

	private static GameActivity mCurActivity = null;

	protected Bundle mOnCreateBundle;
	protected String mGamePackageName = "";
	protected String mGameDisplayName = "";
	protected boolean mGameDownloadDone = false;
	protected boolean mActivityIsPause = true;
	protected GameMessengerDispatcher mGameMessengerDispatcher;

	private UserLog mUserLog;
	private long mNativeHandle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String controller_url = null;
		String seldanix_version = "";
		// The intent is read before super.onCreate. A missing or bad game_param leaves
		// controller_url null and the version "".
		String game_param = getIntent().getStringExtra("game_param");
		if (game_param != null) {
			try {
				JSONObject json_data = new JSONObject(game_param);
				controller_url = json_data.optString("controllerUrl", null);
				seldanix_version = json_data.optString("seldanixVersion", "");
			} catch (JSONException e) {
				Log.e(TAG, "onCreate() json error");
			}
		}
		super.onCreate(savedInstanceState);
		mCurActivity = this;
		setContentView(R.layout.main);
		if (savedInstanceState != null) {
			// A copy is kept because the game is created later, in doInternalCreate after the
			// download, not here.
			mOnCreateBundle = new Bundle(savedInstanceState);
		}
		mGameMessengerDispatcher = new GameMessengerDispatcher(this, "SeldaNixHallNewTrans", controller_url, "0.0.0");
		mUserLog = new UserLog(getApplicationContext(), CommonFunc.getInstance().getDeviceName(), 0,
				CommonFunc.getInstance().getDeviceUuid(getApplicationContext()), seldanix_version);
	}

	public static GameActivity get() {
		return mCurActivity;
	}

	protected UserLog getUserLogObject() {
		return mUserLog;
	}

	// 游戏画面加在主屏上，加载界面留给子类隐藏
	protected void doInternalCreate(Bundle savedInstanceState) {
		// This is the directory GameDownload unpacks main.zip into: the library sits in lib/ and
		// the game data in files/.
		String game_dir = "/data/data/" + getPackageName() + "/game/" + mGamePackageName + "/main/";
		SurfaceView game_view = new SurfaceView(this);
		game_view.setFocusable(true);
		((FrameLayout) findViewById(R.id.main_screen)).addView(game_view, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// mapLibraryName adds the platform prefix and suffix: libmain.so on Android.
		String lib_path = game_dir + "lib/" + System.mapLibraryName("main");
		mNativeHandle = NativeApp.loadNativeApp(lib_path, "android_main", null, null, game_dir + "files",
				"", Build.VERSION.SDK_INT, getAssets());
		// A handle of 0 means the load failed. While it stays 0, keys go to the activity.
		if (mNativeHandle == 0) {
			throw new IllegalArgumentException("Unable to load native library: " + lib_path);
		}
		// Focus on the surface lets key input reach the game view.
		game_view.requestFocus();
	}

	protected void doInternalStart() {
		NativeApp.onStartNative(mNativeHandle);
		UserLog.packUserLogMessage(UserLog.USER_ACTION_GAME_PLAYING_START, 0, "", mGamePackageName, "", true);
	}

	protected void doInternalResume() {
		NativeApp.onResumeNative(mNativeHandle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mGameDownloadDone) {
			doInternalStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityIsPause = false;
		if (mGameDownloadDone) {
			doInternalResume();
		}
	}

	@Override
	protected void onPause() {
		mActivityIsPause = true;
		super.onPause();
		NativeApp.onPauseNative(mNativeHandle);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NativeApp.onStopNative(mNativeHandle);
	}

	@Override
	protected void onDestroy() {
		mGameMessengerDispatcher.onDestroy();
		UserLog.packUserLogMessage(UserLog.USER_ACTION_EXIT_GAME, 0, "", mGamePackageName, "", true);
		NativeApp.unloadNativeApp(mNativeHandle);
		// A newer instance may already have replaced this one; only its own entry is cleared.
		if (mCurActivity == this) {
			mCurActivity = null;
		}
		super.onDestroy();
	}

	// 游戏运行后按键交给游戏
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return sendKeyToGame(event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return sendKeyToGame(event) || super.onKeyUp(keyCode, event);
	}

	/**
	 * Once the game is loaded every key is consumed, back included. Before that the activity
	 * handles keys as usual.
	 */
	private boolean sendKeyToGame(KeyEvent event) {
		if (mNativeHandle == 0) {
			return false;
		}
		NativeInputManager.onKeyInputEventNative(mNativeHandle, null, InputManager.KeyInputEvent.translate(event));
		return true;
	}

	// 手机遥控的确认键；游戏运行前由子类处理
	protected void handleRemoteKeyEvent() {
	}

	public String getProduct() {
		return Build.PRODUCT;
	}

	public String getSensorVendor(int sensor_type) {
		SensorManager sensor_manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = (sensor_manager == null) ? null : sensor_manager.getDefaultSensor(sensor_type);
		return (sensor == null || sensor.getVendor() == null) ? "" : sensor.getVendor();
	}

	/**
	 * The player's game currency on the pay server, asked at once; "0" when it can't be had.
	 */
	public String getBalanceBeforeLaunchGame() {
		// A one-element array lets the worker thread hand the result back.
		final String[] balance = {"0"};
		final Context ctx = getApplicationContext();
		// Network calls get their own thread, as Android refuses them on the main thread. join
		// still blocks the caller until both requests finish.
		Thread query = new Thread(new Runnable() {
			@Override
			public void run() {
				ServiceTool tool = ServiceTool.getInstance(ctx);
				UrlComposer urls = UrlComposer.getInstance(ctx);
				QueryConsumeIdResponseData consumer = HttpResponseParser.parseQueryConsumeIdResponse(HttpTool.getHttpResponse(ctx,
						urls.composeQueryConsumeIdUrl(tool.getUserId(), tool.getClientId(), tool.getClientSecret())));
				// The balance is asked only with the consume id from the first reply. Any failure
				// keeps "0".
				if (!consumer.getParseResult() || !consumer.getResult()) {
					return;
				}
				QueryBalanceResponseData account = HttpResponseParser.parseQueryBalanceResponse(
						HttpTool.getHttpResponse(ctx, urls.composeQueryBalanceUrl(consumer.getConsumeId())));
				if (account.getParseResult() && account.getResult()) {
					balance[0] = String.valueOf(account.getBalance());
				}
			}
		}, "balance");
		query.start();
		try {
			query.join();
		} catch (InterruptedException e) {
			// After an interruption the value reached so far is returned, while the query thread
			// carries on.
			Log.e(TAG, "getBalanceBeforeLaunchGame(): interrupted");
		}
		return balance[0];
	}
}

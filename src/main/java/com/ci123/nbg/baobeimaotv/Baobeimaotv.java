/*
 * Hosts a game plugin inside a Cocos2d-x activity and bridges it to Lua. onCreate parses the
 * "game_param" intent JSON into static plugin fields and derives the plugin's lib and files
 * directories under the app's own game folder, which a debug config file can override. It then
 * loads the native "game" library, and only after that runs the base onCreate. Key presses become
 * action strings that are posted on the GL thread to the Lua callback stored by registKeyListener.
 * The static bridge methods read fields set in onCreate and rely on s_instance, so they must run
 * after onCreate; luaTransferScene feeds the scene state that sendKeyToApp checks.
 */
package com.ci123.nbg.baobeimaotv;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;
import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Baobeimaotv extends Cocos2dxActivity {
	public static String TAG = "Baobeimaotv";
	private static Baobeimaotv s_instance;
	/**
	 * Lua function handle stored by registKeyListener; every key action goes to it, so keys
	 * pressed before registration use the default 0.
	 */
	private static int mListenerID ;

	/**
	 * These "NIL" and "2.1" defaults survive when game_param lacks the matching key, and are then
	 * what the Lua getters return.
	 */
	private static String mPluginType = "NIL";  //插件类型
	private static String mPluginId = "NIL";    //插件ID
	private static String mGameSoVersion = "2.1";   //插件版本号
	private static String mFullPath = "NIL";     //游戏文件路径

	/**
	 * Stays empty unless the passed package name resolves inside the game folder; while it is
	 * empty the derived paths contain "game//main".
	 */
	protected static String mGamePackageName = "";

	private static final int DATA_BLOCK = 1024;
	private Handler mHandler;

	private boolean mKillOnDestroy = true;
	protected boolean mActivityIsPause = true;
	/**
	 * Holds one of the STATE_ constants; the lifecycle overrides set it and getAppStatus exposes
	 * it.
	 */
	protected int mAppState = 0;
	
	private static UserLog mUserLog = null;
	/**
	 * Set only by luaTransferScene; sendKeyToApp compares the scene and plugin type to decide on
	 * the release delay.
	 */
	private static String mCurrentScene = "";   //当前场景
	private static String mCurrentPtype = "";   //当前插件类型
	private static String mCurrentPid = ""; //当前插件ID

	private String mControllerUrl; //特征码的地址

	protected String mGameDisplayName; // 游戏的中文名字

	public static final int STATE_INITIAL = 0x0;
	public static final int STATE_CREATED = 0x1;
	public static final int STATE_STARTED = 0x2;
	public static final int STATE_PAUSED = 0x3;
	public static final int STATE_RESUMED = 0x4;
	public static final int STATE_STOPPED = 0x5;
	public static final int STATE_DESTROYED = 0x6;

	protected static Ci123MessengerDispatcher mCi123MessengerDispatcher = null;

	/**
	 * Keys that sendKeyToApp re-dispatches as extra ACTION_DOWN events for one specific game
	 * package.
	 */
	private int[] KEY_LIST = {KeyEvent.KEYCODE_DPAD_CENTER,KeyEvent.KEYCODE_ENTER,KeyEvent.KEYCODE_DPAD_RIGHT,
			KeyEvent.KEYCODE_DPAD_DOWN,KeyEvent.KEYCODE_DPAD_UP,KeyEvent.KEYCODE_DPAD_LEFT,KeyEvent.KEYCODE_MENU
			,KeyEvent.KEYCODE_BACK,KeyEvent.KEYCODE_0,KeyEvent.KEYCODE_5};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Reported as a release (0) before the default key handling runs.
		sendKeyToApp(keyCode,0);
		return super.onKeyUp(keyCode,event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		sendKeyToApp(keyCode,1);
		return super.onKeyDown(keyCode,event);
	}

	/**
	 * Maps a key code and direction (0 release, 1 press) to an action name, e.g. DPAD_LEFT
	 * released gives "LEFT_END". BACK has a name only on release ("BACK_UP") and volume keys only
	 * on press, so any unlisted pair yields DEFAULT_END or DEFAULT_BEGAN.
	 */
	public void sendKeyToApp(int keycode,int keyDown){
		String action;
		if(keyDown == 0){
		switch(keycode){
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			action = "OK_END";
			break;
			//左键
		case KeyEvent.KEYCODE_DPAD_LEFT:
			action = "LEFT_END";
			break;
			//上键
		case KeyEvent.KEYCODE_DPAD_UP:
			action = "UP_END";
			break;
			//右键
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			action = "RIGHT_END";
			break;
		case KeyEvent.KEYCODE_BACK:
			action = "BACK_UP";
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			action = "DOWN_END";
			break;
		default:
			action = "DEFAULT_END";
		}
		}
		else{
			switch(keycode){
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				action = "OK_BEGAN";
				break;

				//左键
			case KeyEvent.KEYCODE_DPAD_LEFT:
				action = "LEFT_BEGAN";
				break;
				//上键
			case KeyEvent.KEYCODE_DPAD_UP:
				action = "UP_BEGAN";
				break;
				//右键
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				action = "RIGHT_BEGAN";
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				action = "DOWN_BEGAN";
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				action = "VOLUME_DOWN_BEGAN";
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				action = "VOLUME_UP_BEGAN";
				break;
			default:
				action = "DEFAULT_BEGAN";
			}
		}
		
		// Releasing left or right in "DanceScene" with plugin type "43" blocks the calling thread
		// for 200 ms before the Lua call is queued, delaying that action; an interrupt only logs
		// and carries on.
		if (keyDown == 0 && (keycode == KeyEvent.KEYCODE_DPAD_RIGHT || keycode == KeyEvent.KEYCODE_DPAD_LEFT)) {
			if (mCurrentScene.equals("DanceScene")) { //跳舞机当前场景
				if (mCurrentPtype.equals("43")) {
					try {
						Log.e(TAG, "start sleep");
						Thread.sleep(200);
					} catch (InterruptedException e) {
						Log.e(TAG, "sleep error");
					}
				}
			}
		}
		
		// For that package each matching key code in KEY_LIST makes a fresh ACTION_DOWN KeyEvent
		// and dispatches it through the activity, on top of the Lua action sent below.
		if (keyDown == 1 && mGamePackageName.equals("com.youjoy.strugglelandlord")) { //斗地主游戏额外派发按键按下事件
			int len = KEY_LIST.length;
			for (int i = 0; i < len; ++i) {
				if (keycode == KEY_LIST[i]) {
					KeyEvent key_event = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
					this.dispatchKeyEvent(key_event);
				}
			}
		}

		// Cocos2d-x Lua calls must run on the GL thread, so the action is posted there instead of
		// being called from the UI thread.
		s_instance.runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListenerID, action);
			}
		});
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		mHandler = new Handler();

		String seldanixVersion = "";

		//传入游戏参数，是一个json字符串
		String gameparameter = getIntent().getStringExtra("game_param");

		if(gameparameter != null) {

			try {
				JSONObject json_data = new JSONObject(gameparameter);

				if(json_data.has("packageName") && json_data.getString("packageName") != null) {

					String packageName = json_data.getString("packageName");    //得到游戏包名

					// The name is accepted only if its canonical path lies strictly below the game
					// folder; e.g. "../other" resolves outside it, is rejected and leaves
					// mGamePackageName empty.
					if (isInsideFolder("/data/data/" + getPackageName() + "/game/", "/data/data/" + getPackageName() + "/game/" + packageName)) {
						mGamePackageName = packageName;
					} else {
						Log.e(TAG, "onCreate() invalid packageName");
					}

				}

				if(json_data.has("controllerUrl") && json_data.getString("controllerUrl") != null) {

					mControllerUrl = json_data.getString("controllerUrl");

				}

				if(json_data.has("gameName") && json_data.getString("gameName") != null) {

					mGameDisplayName = json_data.getString("gameName");

				}
				if (json_data.has("pid") && json_data.getString("pid") != null) {
					mPluginId = json_data.getString("pid");
				}

				if (json_data.has("ptype") && json_data.getString("ptype") != null) {
					mPluginType = json_data.getString("ptype");
				}

				if (json_data.has("gver") && json_data.getString("gver") != null) {
					mGameSoVersion = json_data.getString("gver");
				}
				
				if (json_data.has("seldanixVersion") && json_data.getString("seldanixVersion") != null) {
					seldanixVersion = json_data.getString("seldanixVersion");
				}

			} catch (JSONException e) {

				// A malformed string stops parsing here; fields read before the error keep their
				// new values and the rest keep their defaults.
				Log.e(TAG, "onCreate() json error");
			}

		}
		
		// Default plugin directories; the debug config below may replace both.
		String gamelibPath = "/data/data/" + getPackageName() + "/game/" + mGamePackageName + "/main/lib/";
		mFullPath = "/data/data/" + getPackageName() + "/game/" + mGamePackageName + "/main/files/";

		// Set before the library load and base onCreate, so static bridge methods invoked from
		// then on find the instance.
		s_instance = this;

		// Returns null when the debug file is absent, so both defaults stand; a present but
		// invalid file is logged and ignored.
		String debugconfig = LoadExtraStartupParameter();
		if (debugconfig != null) {
			try {
				JSONObject config = new JSONObject(debugconfig);  
				// the native library is only taken from inside the app's own game folder
				if (config.has("libpath") && config.getString("libpath") != null
						&& isInsideFolder("/data/data/" + getPackageName() + "/game/", config.getString("libpath"))) {
					gamelibPath = config.getString("libpath");
				}
				if (config.has("filepath") && config.getString("filepath") != null) {			
					mFullPath = config.getString("filepath");
				}
			} catch (JSONException e) {
				Log.e(TAG, "json parser failed");
			}  
		}
		
		// The game library is loaded from gamelibPath, falling back to the system library path,
		// before setGameName and the base onCreate run.
		loadLibrary(new String[]{gamelibPath}, "game", true);
		
		super.setGameName(mGamePackageName);
		
		super.onCreate(savedInstanceState);
		
		// Created after the base onCreate; luaTransferScene skips sending while it is still null.
		mCi123MessengerDispatcher = new Ci123MessengerDispatcher(this, "SeldaNixBaobeiMao", mControllerUrl, "0.0.0", null);

		mAppState = STATE_CREATED;
		
		String dev_name = CommonFunc.getInstance().getDeviceName();
		String uuid = CommonFunc.getInstance().getDeviceUuid(getApplicationContext());
		// appExit uses this logger, so it relies on onCreate having completed.
		mUserLog = new UserLog(getApplicationContext(), dev_name, 0, uuid, seldanixVersion);
		
		Log.d(TAG, "dev: baobeimao activity create");
		
		//记录用户进游戏的行为
		mUserLog.packUserLogMessage(UserLog.USER_ACTION_GAME_PLAYING_START, 0, "", mGamePackageName, "", true);
	}

	/**
	 * Canonicalizing resolves ".." and symbolic links before comparing. The appended separator
	 * rejects the base itself and sibling names sharing its prefix, e.g. base ".../game" against
	 * ".../game2/x" gives false. Any IOException also gives false.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Tries each directory in order and stops at the first successful System.load; e.g. "game"
	 * maps to "libgame.so" on Android. Every failure is swallowed, and if nothing loaded,
	 * System.loadLibrary searches the app's own library path. A null or empty list goes straight
	 * to that fallback. Returns whether either load succeeded.
	 */
	public static boolean loadLibrary(String[] libPaths, String libName, boolean verbose) {

		boolean ret = false;
		if (libPaths != null && libPaths.length > 0) {       
			String libFullName = System.mapLibraryName(libName);

			for (String libPath : libPaths) {
				File libFile = new File(libPath, libFullName);

				try {
					if (verbose) {
						Log.i("jni", "Loading " + libFullName + " from " + libPath);
					}
					System.load(libFile.getAbsolutePath());
					ret = true;
					break;
				} catch (Throwable e) {

				}
			}
		}
		if (!ret) {
			try {
				System.loadLibrary(libName);
				ret = true;
			} catch (Throwable e) {

			}
		}

		return ret;
	}

	//注册监听：方向键等
	public static void registKeyListener(String file, String etc, final int luaCallbackFunction) {

			// The id is written on the UI thread, the same thread that delivers key events, so the
			// next key after this runs uses the new callback.
			s_instance.runOnUiThread(new Runnable() {
				public void run() {
					mListenerID = luaCallbackFunction;

				}
			});

	}

	//获取游戏类型
	public static void getPluginType(String file, String etc, final int luaCallbackFunction) {
		// Like the other getters, this invokes the callback synchronously on the caller's thread
		// with the current static value.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, mPluginType);
	}

	//获取游戏id
	public static void getPluginId(String file, String etc, final int luaCallbackFunction) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, mPluginId);
	}

	//获取游戏版本号
	public static void getGameSoVersion(String file, String etc, final int luaCallbackFunction) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, mGameSoVersion);
	}

	//获取游戏文件路径
	public static void getFullPath(String file, String etc, final int luaCallbackFunction) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, mFullPath);
	}

	public static void getPluginInfo(String file, String etc, final int luaCallbackFunction) {
	}
	
	/**
	 * Gives native callers the directory the plugin's files are read from, as set in onCreate.
	 */
	public static String getFullPathForCpp()
	{
		System.err.println(">>>>>>>>>>>>>mFullPath2:" + mFullPath);
		return mFullPath;
	}
	
	/**
	 * Builds a nine-digit string: the fixed "35" prefix followed by the length mod 10 of each of
	 * seven Build fields, e.g. a six-letter BRAND contributes "6". The hashes of this string and
	 * of the serial become the two halves of the UUID, so the same device fields give the same id.
	 */
	public static String getUniquePsuedoID() 
	{
		String m_szDevIDShort = "35" + (Build.BOARD.length()%10)+(Build.BRAND.length()%10)+
				(Build.CPU_ABI.length()%10)+(Build.DEVICE.length()%10)+
				(Build.MANUFACTURER.length()%10)+(Build.MODEL.length()%10)+
				(Build.PRODUCT.length()%10);

		String serial = null;
		try {
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception exception) {
			// When reading SERIAL by reflection fails, the fixed text "serial" replaces it so that
			// an id is still produced.
			serial = "serial";
			Log.e(TAG, "serial error");
		}
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

	}
	
	/**
	 * Expects "scene|ptype|pid", e.g. "DanceScene|43|7" sets scene "DanceScene", type "43" and id
	 * "7". A null or blank string, or fewer than three parts, changes nothing, and parts past the
	 * third are ignored.
	 */
	public static void luaTransferScene(String file, String sceneName, final int luaCallbackFunction) {
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>界面更换事件通知<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		//sceneName格式：场景名|插件类型|插件id
		if (sceneName != null) {
			String scene_data = sceneName.trim();
			if (!scene_data.equals("")) {
				String[] temp = scene_data.split("\\|");
				if (temp.length >= 3) {
					String scenename = temp[0];
					String ptype = temp[1];
					String pid = temp[2];
					
					Log.e(TAG, ">>>>>>>场景名称：" + scenename);
					Log.e(TAG, ">>>>>>>插件类型：" + ptype);
					Log.e(TAG, ">>>>>>>插件id：" + pid);
					
					mCurrentScene = scenename;  //更新当前场景
					mCurrentPtype = ptype;      //更新当前插件类型
					mCurrentPid = pid;          //更新当前插件id
					
					if (mCi123MessengerDispatcher != null) {
						// JSONObject.quote escapes each value, so quotes or backslashes in scene
						// data keep the message valid JSON.
						mCi123MessengerDispatcher.SendMessage("{\"msg_src\":\"tv\",\"function\":\"transferScene\",\"scenename\":" + JSONObject.quote(scenename) + ",\"ptype\":" + JSONObject.quote(ptype) + ",\"pid\":" + JSONObject.quote(pid) + "}");
					}
					
				}
			}
		}
	}
	
	public static void appExit(String file, String sceneName, final int luaCallbackFunction) {
		Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>Baobeimao exit");
		
		//记录用户退出游戏的行为
		mUserLog.packUserLogMessage(UserLog.USER_ACTION_EXIT_GAME, 0, "", mGamePackageName, "", true);
		
		// System.exit ends the process at once, so onPause, onStop and the other lifecycle
		// overrides do not run after this.
		System.exit(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");

		mAppState = STATE_STARTED;
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");

		mAppState = STATE_STOPPED;

		super.onStop();
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");

		// The flag is raised before the base onPause and cleared only after the base onResume has
		// finished.
		mActivityIsPause = true;

		mAppState = STATE_PAUSED;
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");

		mAppState = STATE_RESUMED;

		super.onResume();

		mActivityIsPause = false;
	}

	public int getAppStatus() {
		return mAppState;
	}

	//debug使用
	private String LoadExtraStartupParameter() {
		File f = new File("/data/local/tmp/debug_config.json");
		String paraStr = null;
		if (f.isFile()) {
			try {
				InputStream inputstream = new FileInputStream(f);  
				BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream);  
				ByteArrayBuffer baf = new ByteArrayBuffer(DATA_BLOCK); 
				int current = 0;  
				while ((current = bufferedinputstream.read()) != -1) {  
					baf.append((byte) current);  
				}
				inputstream.close();
				paraStr = new String(baf.toByteArray());  
			} catch (IOException e) {
				Log.e(TAG, "IO error on LoadExtraStartupParameter()");
			}  
		}
		return paraStr;
	}
}

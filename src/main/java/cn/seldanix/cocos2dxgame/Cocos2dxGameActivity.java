/*
 * Hosts a Cocos2d-x game. onCreate takes the library path, file path and controller URL from a
 * JSON intent extra, lets an optional debug JSON file override them, loads the native "game"
 * library, and creates the bridge client and receiver pin. The system-function helper is either
 * the linked SysFunc class or, when the debug config sets usedynjar, a copy loaded from a dex file
 * and called by reflection. Every lifecycle, frame and back-key hook branches on mUsingDynJar.
 * Paths and reflective handles are static so the static entry points can reach them without an
 * instance.
 */
package cn.seldanix.cocos2dxgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.seldanix.process_utils.DiskIOUtils;

import com.bf.sysfunc.SysFunc;
import com.seldanix.service_client.SeldaNixTvBridgeClient;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.http.util.ByteArrayBuffer;
import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxGameActivity extends Cocos2dxActivity {
	/**
	 * Initial capacity of the buffer that reads the debug config; the buffer grows as bytes are
	 * appended.
	 */
	private static final int DATA_BLOCK = 1024;
	/**
	 * Stays "NIL" until onCreate runs; this is the value getFullPathForCpp returns.
	 */
	private static String mFullPath = "NIL";
	private static String mGameLibPath = "NIL";
	/**
	 * Chooses the game directory. It defaults to "Cocos2dxGame" and may be replaced by the
	 * intent's packageName or the debug "gamename".
	 */
	protected static String mGamePackageName = "";

	// bf sysfunc jar

	private static UserLog mUserLog = null;
	/**
	 * mSysFuncClass and mSysFunc are set only by loadDex and stay null in linked mode.
	 */
	private static Class<?> mSysFuncClass = null;
	private static Object mSysFunc = null;

	private static Method mSendMessageToGameMethod = null;
	/**
	 * Set only from the debug config. It is static, so it keeps its value across activity
	 * instances in the same process.
	 */
	private static boolean mUsingDynJar = false;
	// bf sysfunc jar

	protected String mGameDisplayName;
	private String mControllerUrl;

	private SeldaNixTvBridgeClient mGameClient;
	private Cocos2dGameReceiverPin mGamePin;

	/**
	 * Helper used in linked mode; it is never constructed when mUsingDynJar is true.
	 */
	private SysFunc sysfunc;

	private Class<?> mPluginWrapperClass = null;
	static public String TAG = "Cocos2dxGameActivity";


	/**
	 * Reflective handles, looked up on first use and reused on later calls.
	 */
	private Method mMainThreadRunMethod = null;
	private Method mOnPauseMethod = null;
	private Method mOnResumeMethod = null;
	private Method mOnKeyDownMethod = null;
	private Method mOnActivityResultMethod = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "oncreate");

		// Defaults that apply when the intent carries no game_param.
		mGameLibPath = "/data/local/tmp/lib/";
		mFullPath = "/data/local/tmp/files/";
		mControllerUrl = "http://203.0.113.10/zhimeng-debug/com.bf.BFShuangKou/controller.html";

		mGamePackageName = "Cocos2dxGame";
		mGameDisplayName = "demogame";
		
		String seldanixVersion = "";

		Intent intent = getIntent();
		String strParam = intent.getStringExtra("game_param");

		// A JSON error stops parsing at that point, and the fields already applied in order are
		// kept.
		if (strParam != null) {
			try {
				JSONObject json_data = new JSONObject(strParam);

				if (json_data.has("packageName")
						&& json_data.getString("packageName") != null) {
					String packageName = json_data.getString("packageName");
					// Only a name that resolves below the game directory is used. For example,
					// "chess" gives .../game/chess/main/lib/, while "../x" is rejected and the
					// defaults stay.
					if (isInsideGameDir(packageName)) {
						mGamePackageName = packageName;
						mGameLibPath = "/data/data/" + this.getPackageName()
								+ "/game/" + mGamePackageName + "/main/lib/";
						mFullPath = "/data/data/" + this.getPackageName()
								+ "/game/" + mGamePackageName + "/main/files/";
					} else {
						Log.e(TAG, "onCreate() invalid packageName");
					}

				}
				
				if (json_data.has("controllerUrl")
						&& json_data.getString("controllerUrl") != null) {
					mControllerUrl = json_data.getString("controllerUrl");

				}

				if (json_data.has("gameName")
						&& json_data.getString("gameName") != null) {
					mGameDisplayName = json_data.getString("gameName");

				}
				
				if (json_data.has("seldanixVersion")
						&& json_data.getString("seldanixVersion") != null) {
					seldanixVersion = json_data.getString("seldanixVersion");
				}

			} catch (JSONException e1) {
				Log.e(TAG, "onCreate() json error");
			}
		}

		// debug

		String debugConfig = LoadExtraStartupParameter();
		// Applied after the intent parameters, so any debug key overrides the matching intent
		// value.
		if (debugConfig != null) {
			JSONObject debugJson;
			try {
				debugJson = new JSONObject(debugConfig);
	
				if (debugJson.has("libpath")
						&& debugJson.getString("libpath") != null)
					mGameLibPath = debugJson.getString("libpath");
	
				if (debugJson.has("filepath")
						&& debugJson.getString("filepath") != null)
					mFullPath = debugJson.getString("filepath");
	
				if (debugJson.has("controlurl")
						&& debugJson.getString("controlurl") != null)
					mControllerUrl = debugJson.getString("controlurl");
	
				// Any value other than exactly "true" turns dynamic-jar mode off.
				if (debugJson.has("usedynjar") && debugJson.getString("usedynjar") != null)
					mUsingDynJar = "true".equals(debugJson.getString("usedynjar"));
				if(debugJson.has("gamename") && debugJson.getString("gamename") != null)
					mGamePackageName = debugJson.getString("gamename");
				
			} catch (JSONException e) {
				Log.e(TAG, "json parser failed");
			}
		}

		// get the packageName,it's used to set the resource path
		super.setGameName(mGamePackageName);
		Log.i(TAG, "oncreate loadLibrary before");
		// The boolean result of loadLibrary is not checked here.
		String[] libspath = {mGameLibPath};
		loadLibrary(libspath, "game", true);
		super.onCreate(savedInstanceState);

		// If either class fails to load from the dex, onCreate returns early and leaves
		// mGameClient, mGamePin and mUserLog unset.
		if (mUsingDynJar) {
			loadDex();
			Log.i(TAG, "onStart loadDex before");
			if (mSysFuncClass == null || mPluginWrapperClass == null)
				return;
		}

		// In linked mode the helper registers and initialises here. In dynamic mode the same steps
		// run reflectively in onStart.
		if (!mUsingDynJar) {
			sysfunc = new SysFunc(this, this, R.drawable.icon);
			sysfunc.Register();
			sysfunc.InitBundle();
		}

		SeldaNixTvBridgeClient.ControlPageSetting pageSetting = new SeldaNixTvBridgeClient.ControlPageSetting(mControllerUrl, "0.0.0");
		mGameClient = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(this, "SeldaNix_Cocos2dxGame", pageSetting, null);
		// Constructing the pin also publishes it as Cocos2dGameReceiverPin.mMessageProxy.
		mGamePin = new Cocos2dGameReceiverPin(this);

		if (!mUsingDynJar)
			PluginWrapper.init(this);
		String deviceName = CommonFunc.getInstance().getDeviceName();
		String deviceUuid = CommonFunc.getInstance().getDeviceUuid(this.getApplicationContext());
		mUserLog = new UserLog(this.getApplicationContext(),deviceName, 0 ,deviceUuid, seldanixVersion);
		Log.d(TAG, "xyz: cocos2dgame activity create");
		
		UserLog.packUserLogMessage(UserLog.USER_ACTION_GAME_PLAYING_START , 0f, "", mGamePackageName, "", true);

	}

	/**
	 * Both paths are made canonical, so ".." and links collapse before the comparison. Adding the
	 * separator stops a sibling from matching. For example, "../gameX" resolves to .../gameX,
	 * which starts with .../game but not .../game/. An IOException counts as outside.
	 */
	private boolean isInsideGameDir(String name) {
		try {
			String base = new File("/data/data/" + this.getPackageName()
					+ "/game/").getCanonicalPath();
			String target = new File(base, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// loads PluginWrapper and SysFunc from the game's dex file
	@SuppressLint("NewApi")
	private void loadDex() {
		Log.i(TAG, "Cocos2dxGameActivity(): start to loaddex");
		// Optimised dex output goes under the app's game directory, while the dex itself is read
		// from mGameLibPath.
		String dexOutputPath = "/data/data/" + this.getPackageName() + "/game/"
				+ mGamePackageName + "/main/lib/";
		String dexPath = mGameLibPath + "seldanix_game.dex";
		// A createDir failure is only logged, and loading is still attempted.
		try {
			DiskIOUtils.createDir(dexOutputPath);
		} catch (IOException e1) {
			Log.e(TAG,
					"Cocos2dxGameActivity(): createDir failed path="
							+ dexOutputPath);
		}

		DexClassLoader dexClassLoader = null;
		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();

		// The parent is the system class loader rather than the app's loader, so both class names
		// resolve from the dex file instead of the copies linked into the app.
		dexClassLoader = new DexClassLoader(dexPath, dexOutputPath, null,
				systemClassLoader);
		try {
			mPluginWrapperClass = dexClassLoader
					.loadClass("org.cocos2dx.plugin.PluginWrapper");

			mSysFuncClass = dexClassLoader.loadClass("com.bf.sysfunc.SysFunc");
			Constructor<?> constructor = mSysFuncClass.getConstructor(new Class[] {
							Context.class, Activity.class, int.class });
			// Same constructor arguments as the linked-mode SysFunc: context, activity and icon
			// resource.
			mSysFunc = constructor.newInstance(this, this, R.drawable.icon);
			Log.i(TAG, "Cocos2dxGameActivity(): load class success");
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer, true);
			e.printStackTrace(printWriter);
			String str = writer.toString();
			Log.e(TAG, "==========");
			Log.e(TAG, str);
			Log.e(TAG, "Class error");
		}
		Log.i(TAG, "Cocos2dxGameActivity(): loaddex done");
	}

	@Override
	public void onStart() {

		super.onStart();

		// Register, InitBundle and PluginWrapper.init each sit in their own try, so one failure
		// does not skip the others. They run in the same order as the linked path in onCreate.
		if (mUsingDynJar) {
			try {
				Method registerMethod = mSysFuncClass
						.getDeclaredMethod("Register");
				registerMethod.setAccessible(true);
				registerMethod.invoke(mSysFunc);
				Log.i(TAG, "onStart Register OK");
			} catch (Exception e) {
				Log.e(TAG, "sysfunc init exception:" + e.getCause());
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Log.e(TAG, "sysfunc init exceptio exception stack "
						+ errors.toString());
			}

			try {
				Method initBundleMethod = mSysFuncClass
						.getDeclaredMethod("InitBundle");
				initBundleMethod.setAccessible(true);
				initBundleMethod.invoke(mSysFunc);
				Log.i(TAG, "onStart InitBundle OK");
			} catch (Exception e) {
				Log.e(TAG, "sysfunc InitBundle exception:" + e.getCause());
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Log.e(TAG, "sysfunc InitBundle exceptio exception stack "
						+ errors.toString());

			}

			try {
				Method initMethod = mPluginWrapperClass.getDeclaredMethod(
						"init", Context.class);
				initMethod.setAccessible(true);
				// The receiver is null because init is invoked as a static method.
				initMethod.invoke(null, this);
				Log.i(TAG, "onStart PluginWrapper OK");
			} catch (Exception e) {
				Log.e(TAG, "no PluginWrapper init method" + e.getMessage());
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>Cocosgame exit");
		UserLog.packUserLogMessage(UserLog.USER_ACTION_EXIT_GAME , 0f, "", mGamePackageName, "", true);
	}

	@Override
	public void OnDrawFrame() {
		// Called per frame. The reflective lookup runs only until it first succeeds; after that
		// the cached Method is invoked directly.
		if (mUsingDynJar) {
			try {
				if (mMainThreadRunMethod == null) {
					mMainThreadRunMethod = mSysFuncClass
							.getDeclaredMethod("MainThreadRun");
					mMainThreadRunMethod.setAccessible(true);
				}

				mMainThreadRunMethod.invoke(mSysFunc);
			} catch (Exception e) {
				Log.e(TAG, "no MainThreadRun method" + e.getMessage());
			}
		} else {
			SysFunc.MainThreadRun();
		}
	}

	@Override
	protected void onPause() {

		Log.i(TAG, "onPause");
		// The helper is paused before super.onPause, and in onResume it resumes after
		// super.onResume, so the two orders mirror each other.
		if (mUsingDynJar) {
			try {
				if (mOnPauseMethod == null) {
					mOnPauseMethod = mSysFuncClass.getDeclaredMethod("onPause");
					mOnPauseMethod.setAccessible(true);
				}
				mOnPauseMethod.invoke(mSysFunc);
			} catch (Exception e) {
				Log.e(TAG, "no onPause method" + e.getMessage());
			}

		} else {
			sysfunc.onPause();
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "onResume");
		if (mUsingDynJar) {
			try {
				if (mOnResumeMethod == null) {
					mOnResumeMethod = mSysFuncClass
							.getDeclaredMethod("onResume");
					mOnResumeMethod.setAccessible(true);
				}
				mOnResumeMethod.invoke(mSysFunc);
			} catch (Exception e) {
				Log.e(TAG, "no onResume method" + e.getMessage());
			}
		} else {
			sysfunc.onResume();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mUsingDynJar) {
			try {
				if (mOnActivityResultMethod == null) {
					mOnActivityResultMethod = mSysFuncClass
							.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					mOnActivityResultMethod.setAccessible(true);
				}
				mOnActivityResultMethod.invoke(mSysFunc, requestCode, resultCode, data);
			} catch (Exception e) {
				Log.e(TAG, "no onActivityResult method" + e.getMessage());
			}
		} else {

			sysfunc.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back-key down (repeat count 0) is offered to the helper, and a true
		// result consumes it. Repeats, key-ups and all other keys go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (mUsingDynJar) {
					try {
						if (mOnKeyDownMethod == null) {
							// Unlike the other lookups this uses getMethod, which finds only
							// public methods, including inherited ones.
							mOnKeyDownMethod = mSysFuncClass.getMethod("onKeyDown",
									int.class, KeyEvent.class);
							mOnKeyDownMethod.setAccessible(true);
						}
						Object o = mOnKeyDownMethod.invoke(mSysFunc,
								event.getKeyCode(), event);
						if (Boolean.TRUE.equals(o)) {
							return true;
						}
					} catch (Exception e) {
						Log.e(TAG, "no onKeyDown method" + e.getMessage());

					}
				} else {
					if (sysfunc.onKeyDown(event.getKeyCode(), event)) {
						return true;
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Tries each directory in order with System.load on the platform-mapped name, so "game"
	 * becomes "libgame.so" on Android, and stops at the first success. Every failure is swallowed.
	 * If no directory works it falls back to System.loadLibrary, and it returns whether either
	 * attempt succeeded.
	 */
	public static boolean loadLibrary(String[] libpath, String strLibraryName,
			boolean log) {
		boolean isloadok = false;
		if (libpath != null && libpath.length > 0) {
			String strLibraryFullName = System.mapLibraryName(strLibraryName);
			for (String path : libpath) {
				File file = new File(path, strLibraryFullName);
				try {
					if (log) {
						Log.i("jni",
								"Loading " + strLibraryFullName + " from "
										+ path);
					}
					System.load(file.getAbsolutePath());
					isloadok = true;
					break;
				} catch (Throwable e) {
				}
			}
		}
		if (isloadok)
			return true;
		try {
			System.loadLibrary(strLibraryName);
			isloadok = true;
		} catch (Throwable e) {
		}
		return isloadok;
	}

	/**
	 * 从java中返回路径到c++层
	 */
	public static String getFullPathForCpp() {
		// Returns "NIL" if called before onCreate has set the path.
		System.err.println(">>>>>>>>>>>>>mFullPath2:" + mFullPath);
		return mFullPath;
	}

	/**
	 * 获取启动参数
	 */
	private String LoadExtraStartupParameter() {
		// Returns the file's whole contents as a string, or null if the file is absent or reading
		// fails. Bytes are read one at a time and decoded with the platform default charset.
		String EXTRA_STARTUP_PARAMETER_PATH = "/data/local/tmp/debug_config_cocosgame.json";
		String strParameters = null;
		try {
			File file = new File(EXTRA_STARTUP_PARAMETER_PATH);
			if (file.isFile()) {
				InputStream inputStream = new FileInputStream(file);
				BufferedInputStream bufferedInputStream = new BufferedInputStream(
						inputStream);
				ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(DATA_BLOCK);

				int current;
				while (true) {
					current = bufferedInputStream.read();
					if (current == -1) {
						break;
					}

					byteArrayBuffer.append((byte) current);
				}
				inputStream.close();
				strParameters = new String(byteArrayBuffer.toByteArray());
				return strParameters;
			}
		} catch (IOException e) {
			Log.e(TAG, "IO error on LoadExtraStartupParameter()");
		}

		return strParameters;

	}

	static public void SendMessageToMobile(String json) {
		Log.i(TAG, "SendMessageToMobile" + json);
	    // Sends through the pin created in onCreate, via the static proxy.
	    Cocos2dGameReceiverPin.mMessageProxy.SendMessage(json);
	}

	static public void SendMessageToGame(String json) {
		Log.i(TAG, "SendMessageToGame" + json);
		if (mUsingDynJar) {
			try {
				if (mSendMessageToGameMethod == null) {
					mSendMessageToGameMethod = mSysFuncClass.getDeclaredMethod(
							"SendMessageToGame", String.class);
					mSendMessageToGameMethod.setAccessible(true);
				}
				// The receiver is null, so the dex's SendMessageToGame is called as a static
				// method, matching the linked SysFunc.SendMessageToGame call.
				mSendMessageToGameMethod.invoke(null, json);
			} catch (Exception e) {
				Log.e(TAG, "no SendMessageToGame method" + e.getMessage());
			}
		} else {
			SysFunc.SendMessageToGame(json);
		}

	}
}

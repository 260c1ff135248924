/*
 * Hosts a native game inside an Android activity. onCreate reads the "game_param" JSON and sets up
 * the messenger dispatcher and user log. doInternalCreate, which onCreate does not call, builds a
 * NativeView, finds and loads the native library through NativeApp and registers network and
 * headset receivers. The handle it returns is passed to later NativeApp and NativeInputManager
 * calls, so lifecycle, input, dialog and connectivity events reach native code through it. Start
 * and resume are forwarded only once mGameDownloadDone is set. Teardown is split: onDestroy
 * unregisters receivers and logs the exit, and two seconds later delayedDestroy closes dialogs and
 * unloads the native app.
 */
package com.velmenex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.seldanix.process_utils.CurrentAppVersion;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;


public class NativeActivity extends Activity {

    public static final String META_DATA_LIB_NAME = "android.app.lib_name";
    public static final String META_DATA_FUNC_NAME = "android.app.func_name";
    public static final String META_DATA_LIBS = "android.app.libs";

    private static final String TAG = "NativeActivity";

    /**
     * Most recently created instance, set in onCreate and returned by get(). delayedDestroy clears
     * it only if no newer instance has replaced it.
     */
    private static NativeActivity mCurActivity = null;

    private String mControllerUrl;

    protected LauncherBaseMessengerDispatcher mLauncherBaseMessengerDispatcher;

    private NativeView mNativeView;

    protected FrameLayout mLayout = null;
    
    final int[] mLocation = new int[2];

    int mLastContentX;
    int mLastContentY;
    int mLastContentWidth;
    int mLastContentHeight;

    private Handler mHandler = new Handler();
    private boolean mDestroyed;

    private View mStartupView;
    /**
     * Baseline for the splash timer, in nanoseconds; showStartupView resets it when the view is
     * attached.
     */
    private long mStartupTime = System.nanoTime();
    /**
     * Splash bounds in milliseconds: the view stays up at least the minimum after showStartupView,
     * and notifyStartupFinished is forced once the maximum has passed.
     */
    private long mStartupMinDuration = 4000;
    private long mStartupMaxDuration = 15000;
    
    protected String mGamePackageName = "";
    protected String mGameDisplayName;
	protected boolean mGameDownloadDone = false;

    /**
     * Last lifecycle step reached, one of the STATE_ values below, exposed through getAppStatus.
     */
    protected int mAppState = STATE_INITIAL;
    public static final int STATE_INITIAL = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_RESUMED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_DESTROYED = 6;
	/**
	 * Stays true until the first onResume and becomes true again on each onPause.
	 */
	protected boolean mActivityIsPause = true;

    /**
     * Zero until doInternalCreate loads the native app; that method throws rather than keep a zero
     * handle.
     */
    private long mNativeHandle;

    /**
     * Consulted in insertion order by onActivityResult and cleared in delayedDestroy.
     */
    private ArrayList<ActivityResultListener> mActivityResultListeners = new ArrayList<ActivityResultListener>();
    private BroadcastReceiver mNetworkStateReceiver;
    private BroadcastReceiver mHeadsetStateReceiver;
    /**
     * Each showMessageBox takes the current value as the box id and then increments it, so ids
     * start at 1048576 and are unique per instance.
     */
    private int mNextMessageBoxId = 1048576;

    /**
     * Dialogs are held weakly so the map does not keep them alive; closeMessageBox and
     * closeAllMessageBoxes remove the entries.
     */
    @SuppressLint("UseSparseArrays")
	private HashMap<Integer, WeakReference<AlertDialog>> mMessageBoxes =
            new HashMap<Integer, WeakReference<AlertDialog>>();

    /**
     * Created at the end of onCreate; doInternalStart and onDestroy write events to it.
     */
    private UserLog mUserLog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The version stays "" unless "game_param" contains "seldanixVersion". A JSON error is only
        // logged and creation carries on.
        String seldanixVersion = "";
        // "game_param" is a JSON string. mControllerUrl stays null when the key is absent, and
        // that null is passed to the dispatcher below.
        Intent intent = getIntent();
        String gameparameter = intent.getStringExtra("game_param");
        if (gameparameter != null) {
            try {
                JSONObject json_data = new JSONObject(gameparameter);
                if (json_data.has("controllerUrl") && json_data.getString("controllerUrl") != null) {
                    mControllerUrl = json_data.getString("controllerUrl");
                }
                if (json_data.has("seldanixVersion") && json_data.getString("seldanixVersion") != null) {
                    seldanixVersion = json_data.getString("seldanixVersion");
                }
            } catch (JSONException e) {
                Log.e(TAG, "onCreate() json error");
            }
        }

        // A window feature has to be requested before any content view is set, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mAppState = STATE_CREATED;
        mCurActivity = this;

        setContentView(R.layout.main);
        mLayout = (FrameLayout) findViewById(R.id.main_screen);

        // Copy of the saved state; stays null on a fresh start.
        if (savedInstanceState != null) {
            mOnCreateBundle = new Bundle(savedInstanceState);
        }
        // The dispatcher always gets the fixed version "0.0.0", whatever version the parameters
        // carry.
        mLauncherBaseMessengerDispatcher = new LauncherBaseMessengerDispatcher(this, "SeldaNixHallNewTrans",
                mControllerUrl, "0.0.0",null);

        String dev_name = CommonFunc.getInstance().getDeviceName();
        String uuid = CommonFunc.getInstance().getDeviceUuid(getApplicationContext());
        // Device name and UUID identify this device in the user log, together with the version
        // read from game_param.
        mUserLog = new UserLog(getApplicationContext(), dev_name, 0, uuid, seldanixVersion);
    }

    protected Bundle mOnCreateBundle;
    /**
     * Replaces the layout from onCreate with a full-screen FrameLayout holding the NativeView,
     * resolves library, entry function and dependencies from activity meta-data, and loads the
     * native app. It throws if no library file is found or the load returns a zero handle.
     */
    protected void doInternalCreate(Bundle savedInstanceState) {
        mAppState = STATE_CREATED;
        String libname = "main";
        String funcname = "android_main";

        // 16-bit RGB_565 window surface.
        this.getWindow().setFormat(PixelFormat.RGB_565);




        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // mLayout now points to this new layout, so a startup view shown afterwards is stacked
        // over the native view.
        mLayout = new FrameLayout(this);
        setContentView(mLayout);

        FrameLayout.LayoutParams lp;
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mNativeView = new NativeView(this);
        mNativeView.setActivity(this);
        mLayout.addView(mNativeView, lp);

        String deplibs = null;
        ActivityInfo ai;
        try {
                    // Activity meta-data may override the library name, the entry function and the
                    // dependency list. A missing activity entry is fatal.
                    ai = getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);
            if(ai.metaData != null) {
                String ln = ai.metaData.getString(META_DATA_LIB_NAME);
                if(ln != null) libname = ln;
                ln = ai.metaData.getString(META_DATA_FUNC_NAME);
                if(ln != null) funcname = ln;
                deplibs = ai.metaData.getString(META_DATA_LIBS);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException ("Error getting activity info", e);
        }

        // The last two paths include mGamePackageName, which is "" unless set before this runs.
        String packageLibPath = ai.applicationInfo.nativeLibraryDir;
        String systemLibPath = "/system/lib/" + getPackageName();
        String vendorLibPath = "/vendor/lib/" + getPackageName();
        String dataFilesPath = getApplicationInfo().dataDir + "/files";
        String dataLibFiles = "/data/data/" + getPackageName() + "/game/" + this.mGamePackageName + "/main/files";
        String dataLibPath = "/data/data/" + getPackageName() + "/game/" + this.mGamePackageName + "/main/lib";

        String []LibPathList = new String[]{
                packageLibPath,
                systemLibPath,
                vendorLibPath,
                dataFilesPath,
                dataLibPath,
                dataLibFiles
        };

        // With no "android.app.libs" entry, a fixed single dependency is used. A list like "a;b"
        // splits into ["a", "b"].
        if (deplibs == null) {
            deplibs = "fmodex";
        }
        String[] depends = null;
        if (deplibs != null) {
            depends = deplibs.split(";");
        }

        // Only the last entry of the "modules" meta-data is tried: "Core;Game" gives "Game".
        String[] modules = this.getMetaData("modules", "GameMain").split(";");
        String module;
        if(modules.length > 0) module = modules[(modules.length - 1)];
        else module = "GameMain";

        String path = null;
        // Directory order outranks name order. In each directory it tries libname, then its
        // platform form ("main" becomes "libmain.so"), then module and its platform form, stopping
        // at the first file that exists.
        for (String lp1 : LibPathList){
            File libraryFile = new File(lp1, libname);
	        if(libraryFile.exists()) {
	            path = libraryFile.getPath();
	            break;
	        }
            File libraryFile2 = new File(lp1, System.mapLibraryName(libname));
	        if(libraryFile2.exists()) {
	            path = libraryFile2.getPath();
	            break;
	        }
            File libraryFile3 = new File(lp1, module);
            if(libraryFile3.exists()) {
                path = libraryFile3.getPath();
                break;
            }
            File libraryFile4 = new File(lp1, System.mapLibraryName(module));
            if(libraryFile4.exists()) {
                path = libraryFile4.getPath();
                break;
            }
        }

        if(path == null) {
            throw new IllegalArgumentException ("Unable to find native library: " + libname + " or " + module);
        }

        getInternalDataPath();
        // Native code receives the game's files directory as its internal path, not getFilesDir().
        String internalDataPath = dataLibFiles; 
        String externalDataPath = "";
        externalDataPath = getExternalDataPath();

        // Dependencies are loaded from the same search paths before the main library is loaded and
        // its entry function run.
        NativeApp.load(LibPathList, depends);
        mNativeHandle = NativeApp.loadNativeApp(path, funcname, this, mNativeView, internalDataPath, externalDataPath, Build.VERSION.SDK_INT, getAssets());
        if(mNativeHandle == 0) {
            throw new IllegalArgumentException ("Unable to load native library: " + path);
        }


        // Each change in connectivity pushes the online flag and network type to native code. Both
        // receivers are unregistered in onDestroy, if this method has run by then.
        mNetworkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w (TAG, "Network state changed");
                NativeApp.onNetworkConnectivityChanged (getNativeHandle(), NativeActivity.this.isOnline(), NativeActivity.this.getActiveNetworkType());
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);

        // HEADSET_PLUG carries name, state and microphone extras; a missing int defaults to 0
        // before it is forwarded.
        mHeadsetStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String name = intent.getStringExtra("name");
                int state = intent.getIntExtra("state", 0);
                int micphone = intent.getIntExtra("microphone", 0);
		        Log.w (TAG, "Headset state changed: " + name + " " + state + " " + micphone);
                NativeApp.onHeadsetStateChanged(getNativeHandle(), name, state, micphone);
            }
        };
        IntentFilter filter2 = new IntentFilter("android.intent.action.HEADSET_PLUG");
        registerReceiver(mHeadsetStateReceiver, filter2);

        // Focus on the native view so key events reach it.
        mNativeView.requestFocus();

        return;
    }

    /**
     * Returns null after delayedDestroy has run for the current instance, or before any onCreate.
     */
    public static NativeActivity get() {
        return mCurActivity;
    }

    protected UserLog getUserLogObject() {
        return mUserLog;
    }

    protected void handleRemoteKeyEvent() {
    }

    public int getAppStatus(){
        return mAppState;
    }
    
    /**
     * Logs the exit, tears down receivers and dispatcher, then defers the native unload by two
     * seconds. super.onDestroy returns before that.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");

        // Both receivers are assigned together in doInternalCreate, so checking one covers both.
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
            unregisterReceiver(mHeadsetStateReceiver);
        }
        if (mLauncherBaseMessengerDispatcher != null) {
            mLauncherBaseMessengerDispatcher.onDestroy();
        }

        mUserLog.packUserLogMessage(UserLog.USER_ACTION_EXIT_GAME, 0, "", mGamePackageName, "", true);

        mHandler.postDelayed(new Runnable() {
            @Override 
            public void run() {
                delayedDestroy();
            }
        }, 2000);
        
        super.onDestroy();
    }

    /**
     * Runs on mHandler. After it, mDestroyed makes isAlive false and stops onConfigurationChanged
     * and onLowMemory from calling native code.
     */
    private void delayedDestroy(){
        if(mCurActivity == this){
            mCurActivity = null;
        }
        mDestroyed = true;

        closeAllMessageBoxes();
        
        NativeApp.unloadNativeApp(mNativeHandle);

        mActivityResultListeners.clear();
    }
    
    /**
     * Pause is always forwarded to native code, while start and resume wait for mGameDownloadDone.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        mActivityIsPause = true;
        mAppState = STATE_PAUSED;
        super.onPause();
        NativeApp.onPauseNative(mNativeHandle);
    }
    
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        mActivityIsPause = false;

        // Before the download is done, only mActivityIsPause changes and native code is not
        // resumed.
        if (mGameDownloadDone) {
            this.doInternalResume();
        }
    }

    protected void doInternalResume() {
        Log.d(TAG, "onResume()");
        mAppState = STATE_RESUMED;
        NativeApp.onResumeNative(mNativeHandle);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        if (mGameDownloadDone) {
            this.doInternalStart();
        }
    }

    /**
     * Each call also records a game-playing-start event in the user log.
     */
    protected void doInternalStart() {
        Log.d(TAG, "onStart()");
        mAppState = STATE_STARTED;
        NativeApp.onStartNative(mNativeHandle);

        mUserLog.packUserLogMessage(UserLog.USER_ACTION_GAME_PLAYING_START, 0, "", mGamePackageName, "", true);
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop()");
        mAppState = STATE_STOPPED;
        super.onStop();
        NativeApp.onStopNative(mNativeHandle);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationchanged()");
        super.onConfigurationChanged(newConfig);
        if(!mDestroyed) {
            NativeApp.onConfigurationChangedNative(mNativeHandle);
        }
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory()");
        super.onLowMemory();
        if(!mDestroyed) {
            NativeApp.onLowMemoryNative(mNativeHandle);
        }
    }

    public boolean isAlive() {
        return !mDestroyed;
    }

    public long getNativeHandle() {
        return mNativeHandle;
    }

    public FrameLayout getLayout() {
        return mLayout;
    }

    public void setWindowFlags(int flags, int mask) {
        this.getWindow().setFlags(flags, mask);
    }

    public void setWindowFormat(int format) {
        this.getWindow().setFormat(format);
    }

    public void setStartupMinDuration(long minDuration) {
        mStartupMinDuration = minDuration;
    }
    
    public void setStartupMaxDuration(long maxDuration) {
        mStartupMaxDuration = maxDuration;
    }
   
    public void setStartupView(View view) {
        mStartupView = view;
    }

    /**
     * Does nothing if no view is set or it is already attached. Otherwise it restarts the timer
     * and schedules notifyStartupFinished after the maximum duration.
     */
    public void showStartupView() {
        if(mStartupView != null && mStartupView.getParent() == null) {
            FrameLayout.LayoutParams lp;
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mLayout.addView(mStartupView, lp);
            mStartupTime = System.nanoTime();
            mHandler.postDelayed(new Runnable() {
                    @Override public void run() { notifyStartupFinished(); }
                }, mStartupMaxDuration);
        }
    }
    
    public void hideStartupView() {
        mLayout.removeView(mStartupView);
    }

    /**
     * Hides the splash no sooner than the minimum duration after it appeared. Example: min 4000
     * ms, elapsed 1500 ms gives a 2500 ms delay; elapsed 5000 ms gives 0.
     */
    public void notifyStartupFinished() {
        if(mStartupView != null) {
            long current = System.nanoTime();
            // Nanoseconds divided by 1000000 gives milliseconds.
            long elapsed = (current-mStartupTime)/1000000l;
            long delay = 0l;
            if(elapsed < mStartupMinDuration) {
                delay = mStartupMinDuration - elapsed;
            }          
            mHandler.postDelayed(new Runnable() {
                    @Override public void run() { hideStartupView(); setStartupView(null); }
                }, delay);
        }
    }


    /**
     * Asks the system package installer to open the APK at the given file path.
     */
    public void installPackage(String path) {
        Log.i(TAG, "Installing " + path);
        File fullPath = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(fullPath), "application/vnd.android.package-archive");
        startActivity(intent);
    }


    public String getInternalDataPath() {
        File file = this.getFilesDir();
        return file.getAbsolutePath();
    }

    /**
     * Returns "" when external storage is unavailable and the directory is null.
     */
    public String getExternalDataPath() {
        File file = this.getExternalFilesDir(null);
        return file == null ? "" : file.getAbsolutePath();
    }
    
    public String getPackageSource() {
        ApplicationInfo appInfo = getApplicationInfo();
        return appInfo.sourceDir;
    }

    public String getVersionName(){
        String ver = CurrentAppVersion.getVerName(this);
        return ver;
    }

    public int getVersionCode(){
        int ver = CurrentAppVersion.getVerCode(this);
        return ver;
    }

    public String getNativeLibraryDir() {
        ApplicationInfo appInfo = getApplicationInfo();
        return appInfo.nativeLibraryDir;
    }

    public String getDataDir_2() {
        ApplicationInfo appInfo = getApplicationInfo();
        return appInfo.dataDir;
    }

    /**
     * Picks buttons from the low four bits of type and returns the new box id for closeMessageBox.
     * Yes buttons report MBB_OK and No buttons MBB_CANCEL. Values 6 to 15 produce a dialog with no
     * buttons.
     */
    public int showMessageBox(String title, String message, int type) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
        Resources res = getResources();
        int mbid = mNextMessageBoxId++;
        // Higher bits are ignored: 0x12 gives 2, an OK/Cancel box.
        int mbt = type & 0x0000000F;
        if(mbt == MBT_OK) {
            ad.setPositiveButton((String)res.getText(android.R.string.ok), new MessageBoxListener(mbid, MBB_OK));
        }
        if(mbt == MBT_CANCEL) {
            ad.setPositiveButton((String)res.getText(android.R.string.cancel), new MessageBoxListener(mbid, MBB_CANCEL));
        } else if(mbt == MBT_OK_CANCEL) {
            ad.setPositiveButton((String)res.getText(android.R.string.ok), new MessageBoxListener(mbid, MBB_OK));
            ad.setNegativeButton((String)res.getText(android.R.string.cancel), new MessageBoxListener(mbid, MBB_CANCEL));
        } else if(mbt == MBT_YES) {
            ad.setPositiveButton((String)res.getText(android.R.string.yes), new MessageBoxListener(mbid, MBB_OK));
        }
        if(mbt == MBT_NO) {
            ad.setPositiveButton((String)res.getText(android.R.string.no), new MessageBoxListener(mbid, MBB_CANCEL));
        } else if(mbt == MBT_YES_NO) {
            ad.setPositiveButton((String)res.getText(android.R.string.yes), new MessageBoxListener(mbid, MBB_OK));
            ad.setNegativeButton((String)res.getText(android.R.string.no), new MessageBoxListener(mbid, MBB_CANCEL));
        }
        AlertDialog dialog = ad.create();
        dialog.show();
        // Registered only after show(), weakly, under the id returned to the caller.
        mMessageBoxes.put(mbid, new WeakReference<AlertDialog>(dialog));
        return mbid;
    }

    /**
     * Unknown ids are ignored. A dialog already collected is not dismissed, but its entry is still
     * removed.
     */
    public void closeMessageBox(int mbid) {
        if(mMessageBoxes.containsKey(mbid)) {
            WeakReference<AlertDialog> mb = mMessageBoxes.get(mbid);
            if(mb != null) {
                if(mb.get() != null) {
                    mb.get().dismiss();
                }
                mMessageBoxes.remove(mbid);
            }
        }
	}

    /**
     * Dismisses every dialog still referenced, then empties the map, so later ids from old boxes
     * are no-ops.
     */
    public void closeAllMessageBoxes() {

        Iterator<WeakReference<AlertDialog>> iter = mMessageBoxes.values().iterator();
        while(iter.hasNext()) {
            WeakReference<AlertDialog> mb = iter.next();
            if(mb.get() != null) {
            	mb.get().dismiss();
            }
        }
        mMessageBoxes.clear();
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }
    
    public String getModel() {
        return Build.MODEL;
    }

    public String getProduct() {
        return Build.PRODUCT;
    }
    
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" when there is no telephony service or the lookup throws.
     */
    public String getDeviceId_2() {
        String DeviceId = "";
        try {
            TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            DeviceId = (mgr == null) ? "" : mgr.getDeviceId();
        } catch(Exception e) {
        }
        return DeviceId;
    }
    
	/**
	 * Any exception is printed and "" is returned.
	 */
	public String getMacAddress() {
        String MacAddr = "";
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            MacAddr = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MacAddr;
	}

    /**
     * Assumes online by default. A SecurityException keeps true, any other exception gives false,
     * and no active or connecting network gives false.
     */
    public boolean isOnline(){

        boolean flag = true;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try{
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                flag = false;
            }
        }catch(SecurityException e){
        }
        catch(Exception e){
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * Returns -1 when no network is active or connecting. Any exception, security included,
     * reports TYPE_WIFI.
     */
    public int getActiveNetworkType(){
        int flag = -1;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try{
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo!=null  && networkInfo.isConnectedOrConnecting()) {
                flag = networkInfo.getType();
            }
        } catch(SecurityException e){
            flag = ConnectivityManager.TYPE_WIFI;
        }
        catch(Exception e){
            e.printStackTrace();
            flag = ConnectivityManager.TYPE_WIFI;
        }

        return flag;
    }

    public void processWorks(){
        NativeApp.processWorksNative(getNativeHandle());
    }

    public boolean isTablet(){
        // Screen size class 4 is SCREENLAYOUT_SIZE_XLARGE. Such a screen counts as a tablet only
        // at the listed densities.
        boolean xlarge =  ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        if (xlarge){
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH);
        }
        return false;
    }

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW for it.
     */
    void openURL(String url){
        Uri uri = Uri.parse(url);
        if (uri != null){
            Intent i = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(i);
        }
    }

    /**
     * True for a wired headset or Bluetooth A2DP audio; false when the audio service is
     * unavailable.
     */
    public boolean getHeadsetState(){
        boolean flag = false;
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (am != null){
            flag = am.isWiredHeadsetOn() || am.isBluetoothA2dpOn();
        }
        return flag;
    }

    public void setAudioMode(int mode){
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (am != null){
            am.setMode(mode);
        }
    }

    public NativeView getNativeView(){
        return mNativeView;
    }

    /**
     * Flattens a bundle into alternating keys and values as strings. Example: {a=1, b=true} gives
     * ["a","1","b","true"] in keySet order. A null or empty bundle returns null, not an empty
     * array.
     */
    public String[] bundleToStringPairs(Bundle params)
    {
        String[] ret = null;
        if((params != null) && (params.size() > 0)) {
            ret = new String[2 * params.size()];
            int pos = 0;
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object paramValue = params.get(key);
                String value = paramValue.toString();
                ret[pos++] = new String(key);
                ret[pos++] = new String(value);
            }
        }
        return ret;
    }

    /**
     * Null when the launching intent has no extras.
     */
    public String[] getIntentExtras() {
        Intent intent = getIntent();
        Bundle params = intent.getExtras();
        String[] results = bundleToStringPairs(params);
        return results;
    }
    
    /**
     * Null when the activity lookup fails or it declares no meta-data.
     */
    public Bundle getMetaDataBundle() {
        ActivityInfo ai = null;
        try {
        	ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
	    return (ai == null) ? null : ai.metaData;
    }

    /**
     * Null when the application lookup fails or it declares no meta-data.
     */
    public Bundle getAppMetaDataBundle() {
        ApplicationInfo appinfo = null;
        try {
            appinfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (appinfo == null) ? null : appinfo.metaData;
    }

    public String[] getAllMetaData() {
    	Bundle bundle = getMetaDataBundle();
        return this.bundleToStringPairs(bundle);
    }
   
    public String getAppMetaData(String key) {
        String ret_val = null;
        Bundle bundle = getAppMetaDataBundle();
        if((bundle != null) && (bundle.containsKey(key))) {
            Object paramValue = bundle.get(key);
            ret_val = paramValue.toString();
        }
        return ret_val;
    }

    public String[] getAllAppMetaData() {
        Bundle bundle = getAppMetaDataBundle();
        return this.bundleToStringPairs(bundle);
    }

    /**
     * Any stored type is converted with toString; default_value is used only when the key is
     * absent.
     */
    public String getAppMetaData(String key, String default_value) {
        String ret_val = default_value;
        Bundle bundle = getAppMetaDataBundle();
        if((bundle != null) && (bundle.containsKey(key))) {
            Object paramValue = bundle.get(key);
            ret_val = paramValue.toString();
        }
        return ret_val;
    }

    /**
     * Bundle.getInt yields 0 rather than default_value when the key holds a non-int value.
     */
    public int getAppMetaData(String key, int default_value) {

        int ret_val = default_value;
        Bundle bundle = getAppMetaDataBundle();
        if((bundle != null) && (bundle.containsKey(key))) {
            ret_val = bundle.getInt(key);
        }

        return ret_val;
    }

    /**
     * Bundle.getBoolean yields false rather than default_value when the key holds a non-boolean
     * value.
     */
    public boolean getAppMetaData(String key, boolean default_value) {
        boolean ret_val = default_value;
        Bundle bundle = getAppMetaDataBundle();
        if((bundle != null) && (bundle.containsKey(key))) {
            ret_val = bundle.getBoolean(key);
        }

        return ret_val;
    }

    public String getMetaData(String key) {

        String ret_val = null;
        Bundle bundle = getMetaDataBundle();
        if((bundle != null) && (bundle.containsKey(key))) {
            Object paramValue = bundle.get(key);
            ret_val = paramValue.toString();
        }

        return ret_val;
    }

    public String getMetaData(String key, String default_value) {

        String ret_val = default_value;
        Bundle bundle = getMetaDataBundle();
        if((bundle != null) && (bundle.containsKey(key))) {
            Object paramValue = bundle.get(key);
            ret_val = paramValue.toString();
        }

        return ret_val;
    }

    /**
     * As with the app-level variant, a present key of another type yields 0, not default_value.
     */
    public int getMetaData(String key, int default_value) {

        int ret_val = default_value;
        Bundle bundle = getMetaDataBundle();
        if((bundle != null) && (bundle.containsKey(key))) {
            ret_val = bundle.getInt(key);
        }

        return ret_val;
    }

    public boolean getMetaData(String key, boolean default_value) {

        boolean ret_val = default_value;
        Bundle bundle = getMetaDataBundle();
        if((bundle != null) && (bundle.containsKey(key))) {
            ret_val = bundle.getBoolean(key);
        }

        return ret_val;
    }
    
    /**
     * Translates the key event and forwards it to native input handling under this activity's
     * handle.
     */
    public void onNativeKeyEvent(KeyEvent keyEvent) {
		Log.d(TAG, " NativeActivity::onNativeKeyEvent keycode=" + keyEvent.getKeyCode() + " action="+keyEvent.getAction());
        if(mNativeView != null) {
            InputManager.KeyInputEvent event = InputManager.KeyInputEvent.translate(keyEvent);
            NativeInputManager.onKeyInputEventNative(this.getNativeHandle(), null, event);
        }
		return;
	}

	/**
	 * Joystick-class sources go to the joystick path; trackball-class sources are dropped;
	 * everything else is sent as a pointer event.
	 */
	public void onNativeMotionEvent(MotionEvent motionEvent) {
        if(mNativeView != null) {		
            if((motionEvent.getSource()&InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                NativeInputManager.onJoystickEventNative(this.getNativeHandle(), null, InputManager.JoystickEvent.translate(motionEvent));
            } else if((motionEvent.getSource()&InputDevice.SOURCE_CLASS_TRACKBALL) == 0) {
                NativeInputManager.onTouchEventNative(this.getNativeHandle(), null, InputManager.PointerEvent.translate(motionEvent));
            }
        }
        return;
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        if(listener != null) {
            mActivityResultListeners.add(listener);
        }
    }
    
    public void removeActivityResultListener(ActivityResultListener listener) {
        if(listener != null) {
            mActivityResultListeners.remove(listener);
        }
    }

    /**
     * The first listener returning true stops the loop; super.onActivityResult is always called
     * afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<ActivityResultListener> iter = mActivityResultListeners.iterator();
        while(iter.hasNext()) {
            if(iter.next().onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * MBT_ values select button sets in showMessageBox; MBB_ values are the ids reported to native
	 * code on a click.
	 */
	public static final int MBT_OK = 0x00000000;
	public static final int MBT_CANCEL = 0x00000001;
	public static final int MBT_OK_CANCEL = 0x00000002;
	public static final int MBT_YES = 0x00000003;
	public static final int MBT_NO = 0x00000004;
	public static final int MBT_YES_NO = 0x00000005;
	public static final int MBB_OK = 0x00000001;
	public static final int MBB_CANCEL = 0x00000002;
	public static final int MBB_YES = 0x00000003;
	public static final int MBB_NO = 0x00000004;

	/**
	 * Reports the clicked button to native code with the box id, then removes the box from
	 * mMessageBoxes.
	 */
	class MessageBoxListener implements DialogInterface.OnClickListener {
        public int mMessageBoxId;
        public int mId;
        
		MessageBoxListener(int mbId, int id) {
            mMessageBoxId = mbId;
		    mId = id;
        }

	    @Override
        public void onClick(DialogInterface dialog, int which) {
            NativeApp.onMessageBoxButtonClickedNative(getNativeHandle(), mMessageBoxId, mId);
            closeMessageBox(mMessageBoxId);
        }
    }

    /**
     * Returns false only if building or starting the intent throws.
     */
    public boolean startWebBrowser(String url, int options) {
        boolean ret_val = false;
        try {
            Intent wbIntent = new Intent(this, WebBrowserActivity.class);
            wbIntent.putExtra("URL", url);
            wbIntent.putExtra("Options", options);
            startActivity(wbIntent);
            ret_val = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret_val;
    }

    /**
     * Finishes this activity and relaunches the package's launch activity in a new task with the
     * activities above it cleared.
     */
    public void restartApp() {
        Log.i(TAG, "restartApp()");
        finish();
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}

package com.velmenex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldanix.customDialog.CustomDialog;
import cn.seldanix.process_utils.ImageResourceManager;
import cn.seldanix.process_utils.QrGenerator;
import cn.seldanix.process_utils.SystemInfo;

import com.drarorix.GameDownload;
import com.seldanix.service_client.SeldaNixTvBridgeClient;

import java.util.ArrayList;
import java.util.List;

import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NativeActivity
{
    private static final String TAG = "MainActivity";
    // Factory class names for the plug-ins
    private String mGameCenterFactoryName;
    private String mShareManagerFactoryName;
    private String mNotificationManagerFactoryName;
    private String mInputManagerFactoryName;
    private String mUpdateManagerFactoryName;
    private String mAudioRecorderFactoryName;

    /**
     * Cached plug-in instances; each stays null until its create method succeeds, and every
     * lifecycle callback skips a null one.
     */
    private GameCenter mGameCenter;
    private ShareManager mShareManager;
    private NotificationManager mNotificationManager;
    private InputManager mInputManager;
    private UpdateManager mUpdateManager;
    private AudioRecorder mAudioRecorder;
    private AudioOutput mAudioOutput;

    private int mScreenWidth;
    private int mScreenHeight;

    /// loading view
    FrameLayout mLoadingScreen;
    /**
     * These views are looked up in initDownloadViewHandler, so they stay null until downloadGame
     * has run.
     */
    ImageView mAdPhoneImageView;
    ImageView mAdTvImageView;
    FrameLayout  mAdBackgroundView;
    TextView mGameNameView;
    TextView mLoadingStepView;
    TextView mPercentView;
    ImageView mAdQrcodeImageView;
    /**
     * Its level runs from 0 to 10000, and setDownloadProgress scales the 0..1 progress into that
     * range to fill the bar.
     */
    ClipDrawable mProgressClip;
    GameDownload mGameDownload;


    /**
     * Created while the activity is constructed, so it posts to the main thread; the ad loader
     * thread and the phone polling use it to get back onto that thread.
     */
    private Handler mMainThreadHandler =  new Handler();/* For starting a runnable in main thread*/

    boolean mAdSliding = false;
    /**
     * Index of the ad pair on screen in both ad lists; -1 means none shown yet, so the first
     * showNextGameAd moves it to 0.
     */
    int mCurrentAdIdx = -1;
    /**
     * Last value passed to setDownloadProgress, in the range 0..1.
     */
    private double mGameloadingPercent = 0.0;
    /**
     * Progress value at the moment the ad images finished loading; it stays -1 until then, and ad
     * rotation in setDownloadProgress only runs while it is above 0.
     */
    private double mAdStartedPercent = -1.0;
    /**
     * Phone and TV bitmaps are kept in parallel lists so one index selects a matching pair;
     * startSlideGameAd only ever adds to both together.
     */
    private List<Bitmap> mAdPhoneBitmapList = new ArrayList<Bitmap>();
    private List<Bitmap> mAdTvBitmapList = new ArrayList<Bitmap>();
    /**
     * True while the finished game waits for a phone to connect; cleared when a phone connects or
     * the user chooses the remote.
     */
    private boolean mGameWaitingControl = false;
    /**
     * Each dialog field holds one dialog; the code that opens a new one cancels or dismisses the
     * stored one first.
     */
    private Dialog mDialogHintToUseRemote = null;
    private Dialog mFailedDialog = null;
    private Dialog mCancelLoadingDialog = null;

    /**
     * Applies the hide-navigation flag only on API level 14 or later; on older releases the method
     * does nothing.
     */
    @SuppressLint("NewApi")
    public void hideSystemNagvigationBar()
    {
        if (Build.VERSION.SDK_INT >= 14)
        {
            // Hide the bottom navigation bar if supported
            int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }
    
    /**
     * Sets default factory class names, which the setters may replace before the matching create
     * method first succeeds; after that the cached instance is returned and the name is not read
     * again. AudioOutput is built here, unlike the lazily built plug-ins.
     */
    public MainActivity()
    {
        mGameCenterFactoryName = GameCenterFactory.class.getName();
        mShareManagerFactoryName = ShareManagerFactory.class.getName();
        mNotificationManagerFactoryName = NotificationManagerFactory.class.getName();
        mInputManagerFactoryName = InputManagerFactory.class.getName();
        mUpdateManagerFactoryName = UpdateManagerFactory.class.getName();
        mAudioRecorderFactoryName = AndroidAudioRecorderFactory.class.getName();

        mAudioOutput = new AudioOutput();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // game_param is a JSON string; packageName and gameName replace the current values only
        // when present, and malformed JSON leaves both unchanged and is only logged.
        String gameparameter = getIntent().getStringExtra("game_param");
        if(gameparameter != null){
            try {
                JSONObject json_data = new JSONObject(gameparameter);
                if(json_data.has("packageName") && json_data.getString("packageName") != null){
                    mGamePackageName = json_data.getString("packageName");
                }
                if(json_data.has("gameName") && json_data.getString("gameName") != null){
                    mGameDisplayName = json_data.getString("gameName");
                }
            } catch (JSONException e) {
                Log.e(TAG, "onCreate() json error");
            }

        }

        // The image manager must be set up before downloadGame, which loads the loading background
        // through it.
        ImageResourceManager.initial(this, mMainThreadHandler);
        downloadGame();
    }

    /**
     * Runs from startMainGame once the download is complete: it frees the loading-screen images
     * and hides the loading screen before the superclass creates the game.
     */
    @SuppressLint("DefaultLocale")
    @Override
    protected void doInternalCreate(Bundle savedInstanceState) {
        ImageResourceManager.getInstance().unloadImage(
                (FrameLayout)findViewById(R.id.ad_background_image));
        unloadQrcodeImage();
        unloadAdImages();
        mLoadingScreen.setVisibility(View.GONE);
        super.doInternalCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // Destroys each plug-in that was created, then removes any pending phone-connection poll
        // so it cannot fire after the activity is gone.
        if (mInputManager != null)
        {
            mInputManager.onDestroy();
        }
        if (mGameCenter != null)
        {
            mGameCenter.onDestroy();
        }
        if (mShareManager != null)
        {
            mShareManager.onDestroy();
        }
        if (mNotificationManager != null)
        {
            mNotificationManager.onDestroy();
        }
        
		if(mAudioRecorder != null){
			mAudioRecorder.onDestroy();
		}

        if (mUpdateManager != null)
        {
            mUpdateManager.onDestroy();
        }
        mMainThreadHandler.removeCallbacks(waitingPhoneConnected);
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Plug-ins are started only after the download is done; before that point startMainGame
        // makes the same call itself.
        if (this.mGameDownloadDone) {
            doInternalStart();
        }
    }

    @Override
    protected void doInternalStart()
    {
        Log.d(TAG, "onStart()");
        mAppState = 2;

        // Keep the screen awake while the game runs
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mInputManager != null)
        {
            mInputManager.onStart();
        }
        if (mGameCenter != null)
        {
            mGameCenter.onStart();
        }
        if (mShareManager != null)
        {
            mShareManager.onStart();
        }
        if (mNotificationManager != null)
        {
            mNotificationManager.onStart();
        }
        if (mAudioRecorder != null)
        {
            mAudioRecorder.onStart();
        }
        if (mUpdateManager != null)
        {
            mUpdateManager.onStart();
        }
    }

    @Override
    public void onStop()
    {
        // We already stopped, we can allow the screen to go to sleep now
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unlike onStart, stops the plug-ins whether or not the download is done; the null checks
        // cover plug-ins never created.
        if (mInputManager != null)
        {
            mInputManager.onStop();
        }
        if (mGameCenter != null)
        {
            mGameCenter.onStop();
        }
        if (mShareManager != null)
        {
            mShareManager.onStop();
        }
        if (mNotificationManager != null)
        {
            mNotificationManager.onStop();
        }
        if (mAudioRecorder != null)
        {
            mAudioRecorder.onStop();
        }
        if (mUpdateManager != null)
        {
            mUpdateManager.onStop();
        }
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pauses the plug-ins and audio output whether or not the download is done;
        // mActivityIsPause is cleared in onResume but not set in this method.
        if (mInputManager != null)
        {
            mInputManager.onPause();
        }
        if (mGameCenter != null)
        {
            mGameCenter.onPause();
        }
        if (mShareManager != null)
        {
            mShareManager.onPause();
        }
        if (mNotificationManager != null)
        {
            mNotificationManager.onPause();
        }
        if (mAudioRecorder != null)
        {
            mAudioRecorder.onPause();
        }
        if (mAudioOutput != null)
        {
            mAudioOutput.onPause();
        }
        if (mUpdateManager != null)
        {
            mUpdateManager.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Cleared before the download check so startMainGame and onGameDownloadDone see the
        // activity as active again.
        mActivityIsPause = false;
        // As with onStart, plug-ins resume only once the download is done.
        if (mGameDownloadDone) {
            doInternalResume();
        }
    }

    @Override
    protected void doInternalResume() {
        Log.d(TAG, "onResume()");
        mAppState = 4;
        if (mInputManager != null)
        {
            mInputManager.onResume();
        }
        if (mGameCenter != null)
        {
            mGameCenter.onResume();
        }
        if (mShareManager != null)
        {
            mShareManager.onResume();
        }
        if (mNotificationManager != null)
        {
            mNotificationManager.onResume();
        }
        if (mAudioRecorder != null)
        {
            mAudioRecorder.onResume();
        }
        if (mAudioOutput != null)
        {
            mAudioOutput.onResume();
        }
        if (mUpdateManager != null)
        {
            mUpdateManager.onResume();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // GAME CENTER
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getGameCenterFactoryName()
    {
        return mGameCenterFactoryName;
    }
    public void setGameCenterFactoryName(String name)
    {
        mGameCenterFactoryName = name;
    }
    /**
     * Returns the cached instance when there is one; otherwise loads the factory class named by
     * mGameCenterFactoryName by reflection and instantiates it, which needs an accessible
     * no-argument constructor. Any reflection failure prints the stack trace and returns null
     * without caching, so a later call tries again, for example after setGameCenterFactoryName.
     */
    public GameCenter createGameCenter()
    {
        GameCenter game_center = null;
        if (mGameCenter != null)
        {
            game_center = mGameCenter;
        }
        else
        {
            Class<?> clazz = null;
            try
            {
                clazz = Class.forName(mGameCenterFactoryName);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                return game_center;
            }

            GameCenterFactory factor = null;
            try {
                factor = (GameCenterFactory)clazz.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                return game_center;
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                return game_center;
            }
            mGameCenter = factor.create(this);
            // Every game center event is passed to native code together with this activity's
            // native handle.
            mGameCenter.setListener(new GameCenter.Listener() {
                @Override
                public void onEvent(Activity activity, GameCenter game_center, int type, int result, Bundle args) {
                    NativeGameCenter.onEventNative(getNativeHandle(), game_center, type, result, args);
                }
            });
            Log.i(TAG, "GameCenter: " + mGameCenter.getName());
            // Hook for subclasses; it runs after the listener is attached and before the instance
            // is returned.
            onGameCenterCreated();
            game_center = mGameCenter;
        }
        return game_center;
    }
    public boolean hasGameCenter()
    {
        return mGameCenter != null;
    }
    public GameCenter getGameCenter()
    {
        return mGameCenter;
    }
    public void onGameCenterCreated()
    {
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // SHARE MANAGER
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getShareManagerFactoryName()
    {
        return mShareManagerFactoryName;
    }
    public void setShareManagerFactoryName(String name)
    {
        mShareManagerFactoryName = name;
    }
    /**
     * Same lazy reflective pattern as createGameCenter, using the share factory name.
     */
    public ShareManager createShareManager()
    {
        ShareManager share_manager = null;
        if (mShareManager != null)
        {
            share_manager = mShareManager;
        }
        else
        {
            Class<?> clazz = null;
            try
            {
                clazz = Class.forName(mShareManagerFactoryName);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                return share_manager;
            }

            ShareManagerFactory factor = null;
            try {
                factor = (ShareManagerFactory)clazz.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                return share_manager;
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                return share_manager;
            }
            mShareManager = factor.create(this);
            Log.i(TAG, "ShareManager: " + mShareManager.getName());
            // Complete, error and cancel outcomes each go to their own native entry point, all
            // carrying the share id.
            mShareManager.setListener(new ShareManager.Listener() {
                @Override
                public void onShareComplete(Activity activity, ShareManager share_manager, int share_id) {
                    NativeShareManager.onCompleteNative(getNativeHandle(), share_manager, share_id);
                }

                @Override
                public void onShareError(Activity activity, ShareManager share_manager, int share_id) {
                    NativeShareManager.onErrorNative(getNativeHandle(), share_manager, share_id);
                }

                @Override
                public void onShareCancel(Activity activity, ShareManager share_manager, int share_id) {
                    NativeShareManager.onCancelNative(getNativeHandle(), share_manager, share_id);
                }
            });
            onShareManagerCreated();
            share_manager = mShareManager;
        }
        return share_manager;
    }
    public boolean hasShareManager()
    {
        return mShareManager != null;
    }
    public ShareManager getShareManager()
    {
        return mShareManager;
    }
    public void onShareManagerCreated()
    {
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // NOTIFICATION MANAGER
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getNotificationManagerFactoryName()
    {
        return mNotificationManagerFactoryName;
    }
    public void setNotificationManagerFactoryName(String name)
    {
        mNotificationManagerFactoryName = name;
    }
    /**
     * Same pattern as the other create methods; no listener is attached to the notification
     * manager.
     */
    public NotificationManager createNotificationManager()
    {
        NotificationManager notification_manager = null;
        if (mNotificationManager != null)
        {
            notification_manager = mNotificationManager;
        }
        else
        {
            Class<?> clazz = null;
            try
            {
                clazz = Class.forName(mNotificationManagerFactoryName);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                return notification_manager;
            }

            NotificationManagerFactory factor = null;
            try {
                factor = (NotificationManagerFactory)clazz.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                return notification_manager;
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                return notification_manager;
            }
            mNotificationManager = factor.create(this);
            Log.i(TAG, "NotificationManager: " + mNotificationManager.getName());
            onNotificationManagerCreated();
            notification_manager = mNotificationManager;
        }
        return notification_manager;
    }
    public boolean hasNotificationManager()
    {
        return mNotificationManager != null;
    }
    public NotificationManager getNotificationManager()
    {
        return mNotificationManager;
    }
    public void onNotificationManagerCreated()
    {
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // AUDIO
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getAudioRecorderFactoryName()
    {
        return mAudioRecorderFactoryName;
    }
    public void setAudioRecorderFactoryName(String name)
    {
        mAudioRecorderFactoryName = name;
    }
    /**
     * Same pattern, except that a null result from the factory is accepted: then neither the log
     * nor onAudioRecorderCreated runs, and null is returned and not cached.
     */
    public AudioRecorder createAudioRecorder()
    {
        AudioRecorder audioRecorder = null;
        if (mAudioRecorder != null)
        {
            audioRecorder = mAudioRecorder;
        }
        else
        {
            Class<?> clazz = null;
            try
            {
                clazz = Class.forName(mAudioRecorderFactoryName);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                return audioRecorder;
            }

            AudioRecorderFactory factor = null;
            try {
                factor = (AudioRecorderFactory)clazz.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                return audioRecorder;
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                return audioRecorder;
            }
            
            mAudioRecorder = factor.create(this);
			if(mAudioRecorder != null){
				Log.i(TAG, "AudioRecorder: " + mAudioRecorder.getName());
				onAudioRecorderCreated();
			}
            audioRecorder = mAudioRecorder;
        }
        return audioRecorder;
    }
    public boolean hasAudioRecorder()
    {
        return mAudioRecorder != null;
    }
    public AudioRecorder getAudioRecorder()
    {
        return mAudioRecorder;
    }
    public void onAudioRecorderCreated()
    {
    }

    public AudioOutput getAudioOutput()
    {
        return mAudioOutput;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // INPUT MANAGER
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getInputManagerFactoryName()
    {
        return mInputManagerFactoryName;
    }
    public void setInputManagerFactoryName(String name)
    {
        mInputManagerFactoryName = name;
    }
    /**
     * Same pattern; the event handlers below call it whenever the cached instance is null, so a
     * failing factory is retried on every event.
     */
    public InputManager createInputManager()
    {
        InputManager input_manager = null;
        if (mInputManager != null)
        {
            input_manager = mInputManager;
        }
        else
        {
            Class<?> clazz = null;
            try
            {
                clazz = Class.forName(mInputManagerFactoryName);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                return input_manager;
            }

            InputManagerFactory factor = null;
            try {
                factor = (InputManagerFactory)clazz.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                return input_manager;
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                return input_manager;
            }
            mInputManager = factor.create(this);
            Log.i(TAG, "InputManager: " + mInputManager.getName());
            onInputManagerCreated();
            input_manager = mInputManager;
        }
        return input_manager;
    }
    public boolean hasInputManager()
    {
        return mInputManager != null;
    }
    public InputManager getInputManager()
    {
        return mInputManager;
    }
    public void onInputManagerCreated()
    {
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // UPDATE MANAGER
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getUpdateManagerFactoryName()
    {
        return mUpdateManagerFactoryName;
    }
    public void setUpdateManagerFactoryName(String name)
    {
        mUpdateManagerFactoryName = name;
    }
    /**
     * Same lazy reflective pattern, using the update factory name.
     */
    public UpdateManager createUpdateManager()
    {
        UpdateManager update_manager = null;
        if (mUpdateManager != null)
        {
            update_manager = mUpdateManager;
        }
        else
        {
            Class<?> clazz = null;
            try
            {
                clazz = Class.forName(mUpdateManagerFactoryName);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                return update_manager;
            }

            UpdateManagerFactory factor = null;
            try
            {
                factor = (UpdateManagerFactory)clazz.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                return update_manager;
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                return update_manager;
            }

            mUpdateManager = factor.create(this);
            Log.i(TAG, "UpdateManager: " + mUpdateManager.getName());
            onUpdateManagerCreated();
            update_manager = mUpdateManager;
        }
        return update_manager;
    }
    public boolean hasUpdateManager()
    {
        return mUpdateManager != null;
    }
    public UpdateManager getUpdateManager()
    {
        return mUpdateManager;
    }
    public void onUpdateManagerCreated()
    {
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // EVENT HANDLING
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onNativeKeyEvent(KeyEvent event)
    {
		Log.d(TAG,"MainActivity::onNativeKeyEvent keycode="+event.getKeyCode()+ " action="+event.getAction());
        // Builds the input manager on first use; when that fails the event goes to the superclass
        // handler instead.
        if (mInputManager == null)
        {
            createInputManager();
        }
        if (mInputManager == null)
        {
            super.onNativeKeyEvent(event);
        }
        else
        {
            mInputManager.onKeyEvent(event);
        }
    }

    /**
     * Maps a remote key name to an Android key code: OK to DPAD_CENTER, BACK to BACK, and UP,
     * DOWN, LEFT and RIGHT to the matching D-pad codes. keyStr must not be null, since equals is
     * called on it. An unknown name leaves both the key code and the action at 0, and that pair is
     * still passed on.
     */
    public void onRemoteKeyEvent(String keyStr, int action) {
        int mRemoteKeyCode = 0;
        int mAction = 0;

        if(keyStr.equals("OK"))
        {
            mAction = action;
            mRemoteKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
        }
        if(keyStr.equals("BACK"))
        {
            mAction = action;

            mRemoteKeyCode = KeyEvent.KEYCODE_BACK;

        }
        if(keyStr.equals("UP"))
        {
            mAction = action;
            mRemoteKeyCode = KeyEvent.KEYCODE_DPAD_UP;
        }
        if(keyStr.equals("DOWN"))
        {
            mAction = action;
            mRemoteKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        }
        if(keyStr.equals("LEFT"))
        {
            mAction = action;
            mRemoteKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        if(keyStr.equals("RIGHT"))
        {
            mAction = action;
            mRemoteKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        // Unlike onNativeKeyEvent there is no fallback, so without an input manager the key is
        // dropped.
        if (mInputManager == null) {
            createInputManager();
        }
        if (mInputManager != null) {
            mInputManager.onRemoteKeyEventHandler(mRemoteKeyCode, mAction);
        }
    }

    @Override
    public void onNativeMotionEvent(MotionEvent event)
    {
        // Same lazy creation and superclass fallback as onNativeKeyEvent, for motion input.
        if (mInputManager == null)
        {
            createInputManager();
        }
        if (mInputManager == null)
        {
            super.onNativeMotionEvent(event);
        }
        else
        {
            mInputManager.onMotionEvent(event);
        }
    }

    /*
    Invoked when a key is dispatched to the view.
    While waiting for the phone, any key except BACK shows the hint to use the remote.
    While the game is still loading, BACK asks whether to cancel loading.
    */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Any key while waiting for a phone closes the current hint; every key except BACK then
        // opens it again, so only BACK leaves the hint closed.
        if(mGameWaitingControl){
            if(mDialogHintToUseRemote != null){
                mDialogHintToUseRemote.cancel();
            }
            if(event.getKeyCode() != KeyEvent.KEYCODE_BACK)
            {
                diaLogHintToUseRemote();
            }
        }

        Log.d(TAG, " dispatchKeyEvent keycode="+event.getKeyCode()+ " action="+event.getAction())  ;
        // Before the download finishes the superclass never sees keys: BACK on release opens the
        // cancel dialog and is consumed, and every other event returns false.
        if(!mGameDownloadDone){
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                if(mCancelLoadingDialog != null){
                    mCancelLoadingDialog.cancel();
                }
                OnClickListener pos_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes ends the whole process, not only this activity.
                        System.exit(0);
                        dialog.dismiss();
                    }
                };

                OnClickListener neg_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                mCancelLoadingDialog = CustomDialog.CreateDialog(this,
                        getResources().getString(R.string.CANCEL_LOADING_TITLE),
                        getResources().getString(R.string.CANCEL_LOADING_MESSAGE),
                        getResources().getString(R.string.CANCEL_LOADING_YES),
                        getResources().getString(R.string.CANCEL_LOADING_NO),
                        pos_listener, neg_listener);

                // Touching outside does not close it; a button or the back key is needed.
                mCancelLoadingDialog.setCanceledOnTouchOutside(false);
                mCancelLoadingDialog.show();
                return true;
            }

            return false;
        }
        else{
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void handleRemoteKeyEvent() {
        if(mFailedDialog != null) {
            System.exit(0);
        }
    }

    /**
     * Sets up the loading screen and sends the first download request. The order matters:
     * initDownloadViewHandler must bind the views before setDownloadProgress touches the progress
     * clip and percent text. If the request reports that a download is needed, the ad stage
     * starts; a direct onFinished skips the ads and goes straight to onGameDownloadDone.
     */
    private void downloadGame()
    {
        mGameDownload = new GameDownload(this);
        InitScreenInfo();
        initDownloadViewHandler();
        setDownloadProgress(0.0);
        mGameNameView.setText(mGameDisplayName);
        //User log
        getUserLogObject();
        // Records the start of the download for the current package before any request is sent.
        UserLog.packUserLogMessage(UserLog.USER_ACTION_GAME_DOWNLOAD_START,(float) 0.0, "", MainActivity.this.mGamePackageName, "", true);
        //load loading_paper image
        ImageResourceManager.getInstance().loadImage(
                (FrameLayout) findViewById(R.id.ad_background_image),
                R.drawable.loading_paper);

        mGameDownload.StartDownload(mGamePackageName, 11,
                new GameDownload.StautsListener() {
                    @Override
                    public void onFinished() {
                        onGameDownloadDone();
                    }

                    @Override
                    public void onProgressUpdate(int step, double percent) {
                    }

                    @Override
                    public void onFailed(int failed_reason)
                    {
                        showDownloadErrorDialog(failed_reason);
                    }

                    @Override
                    public void onDownloadNeeded() {
                        MainActivity.this.downloadGameAd();
                    }
                }, true);
    }

    private void InitScreenInfo() {
        SystemInfo.measureScreen(this, (FrameLayout) findViewById(R.id.main_screen));
    }

    private void initDownloadViewHandler()
    {
        mLoadingScreen = (FrameLayout)findViewById(R.id.loading_screen);
        mAdPhoneImageView = (ImageView)findViewById(R.id.ad_phone_img_view);
        mAdTvImageView = (ImageView)findViewById(R.id.ad_tv_img_view);
        mAdBackgroundView = (FrameLayout)findViewById(R.id.ad_background);
        mGameNameView = (TextView)findViewById(R.id.game_name);
        mLoadingStepView = (TextView)findViewById(R.id.loading_step);
        mPercentView = (TextView)findViewById(R.id.progress_bar_percent);
        ImageView clip_view = (ImageView)findViewById(R.id.progress_bar_clip);
        // The progress bar image must hold a ClipDrawable, or this cast throws.
        mProgressClip = (ClipDrawable)clip_view.getDrawable();
        mAdQrcodeImageView = (ImageView)findViewById(R.id.introduce_qrcode_game);
    }
    
    /**
     * Stores the 0..1 progress, then converts it to a clip level out of 10000 and to a percent
     * with two decimals; for example 0.25 gives level 2500 and the text 25.00%.
     */
    private void setDownloadProgress(double level)
    {
        mGameloadingPercent = level;
    	mProgressClip.setLevel((int)(10000.0 * level));
        mPercentView.setText(String.format("%1$.2f%%", level * 100.0));
        
        // Once ads are prepared, the progress left after mAdStartedPercent is split evenly among
        // the ads, and the next pair is shown whenever the computed slot differs from the current
        // index. With a start of 0.1 and three ads each slot is 0.3 wide; at 0.45 the slot is
        // floor(0.35 / 0.3) = 1, so index 0 moves on to 1. showNextGameAd steps by one rather than
        // jumping to the slot.
        if(mAdStartedPercent > 0.0 && mAdPhoneBitmapList.size() > 0){
        	double ad_step = (1.0 - mAdStartedPercent)/mAdPhoneBitmapList.size();
        	int new_ad_cnt = (int)Math.floor( (mGameloadingPercent - mAdStartedPercent)/ad_step);
        	if(mCurrentAdIdx != new_ad_cnt){
        		showNextGameAd();
        	}
        }
    }

    /**
     * Maps the failure code to a message resource, puts the code in place of the text 0000 in that
     * message, and shows a modal dialog whose only button ends the process. Codes 10, 16 and 17
     * use LOADING_ERR_ZIP, 12 and 18 LOADING_ERR_FILE_IO, 13 and 15 LOADING_ERR_NET_ISSUE, 11
     * LOADING_ERR_CONNECT_LOST and 19 LOADING_ERR_NO_ENOUGH_SPACE; any unknown code is logged and
     * uses LOADING_ERR_CONNECT_LOST.
     */
    private void showDownloadErrorDialog(int failed_reason)
    {

        Log.i(TAG, "showDownloadErrorDialog(): failed_reason=" + failed_reason);
        int failed_reason_res_id;
        int internal_abort_res_id = R.string.LOADING_ERR_INTERNAL_ABORT;

        switch(failed_reason)
        {
            case 10:
                failed_reason_res_id = R.string.LOADING_ERR_ZIP;
                break;
            case 11:
                failed_reason_res_id = R.string.LOADING_ERR_CONNECT_LOST;
                break;
            case 12:
                failed_reason_res_id = R.string.LOADING_ERR_FILE_IO;
                break;
            case 13:
                failed_reason_res_id = R.string.LOADING_ERR_NET_ISSUE;
                break;
            case 14:
                // Code 14 returns here without showing any dialog.
                failed_reason_res_id = internal_abort_res_id;
                return;
            case 15:
                failed_reason_res_id = R.string.LOADING_ERR_NET_ISSUE;
                break;
            case 16:
                failed_reason_res_id = R.string.LOADING_ERR_ZIP;
                break;
            case 17:
                failed_reason_res_id = R.string.LOADING_ERR_ZIP;
                break;
            case 18:
                failed_reason_res_id = R.string.LOADING_ERR_FILE_IO;
                break;
            case 19:
                failed_reason_res_id = R.string.LOADING_ERR_NO_ENOUGH_SPACE;
                break;
            default:
                Log.e(TAG, "showDownloadErrorDialog(): unknown failed_reason="+failed_reason);
                failed_reason_res_id = R.string.LOADING_ERR_CONNECT_LOST;
                break;
       }

       String failed_reason_string = getResources().getString(failed_reason_res_id);
       // For example code 13 turns a message containing 0000 into one containing 13; a message
       // without 0000 is left unchanged.
       failed_reason_string = failed_reason_string.replace("0000", String.format("%d", failed_reason));
       OnClickListener pos_listener = new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               System.exit(0);
               dialog.dismiss();
           }
       };
    // Only one failure dialog stays open; a newer failure replaces the older one.
    if(mFailedDialog != null){
        mFailedDialog.dismiss();
    }

        mFailedDialog = CustomDialog.CreateDialog(this,
               getResources().getString(R.string.LOADING_ERR_FAILED),
               failed_reason_string,
               getResources().getString(R.string.LOADING_ERR_FAILED_EXIT), null,
               pos_listener, null);

        // Not cancelable, so neither back nor an outside touch closes it; leaving takes the exit
        // button or a remote key through handleRemoteKeyEvent.
        mFailedDialog.setCancelable(false);
        mFailedDialog.show();
    }

    /**
     * Second stage of the chain: finishing starts downloadGameResource, progress fills the first
     * tenth of the bar, and a failure opens the error dialog.
     */
    private void downloadGameAd()
    {
    	mGameDownload.StartDownload(mGamePackageName, 10,
                new GameDownload.StautsListener(){
            @Override
            public void onFinished() {
                MainActivity.this.downloadGameResource();
            }

            @Override
            public void onProgressUpdate(int step, double percent) {
                MainActivity.this.updateGameAdProgress(step, percent);
            }

            @Override
            public void onFailed(int failed_reason) {
                MainActivity.this.showDownloadErrorDialog(failed_reason);
            }

            @Override
            public void onDownloadNeeded() {
            }
        }, false);
    }

    /**
     * Only reports with step 11 move the bar, scaled into 0..0.1; for example a percent of 0.5
     * gives 0.05, shown as 5.00%.
     */
    private void updateGameAdProgress(int step, double percent) {
        mLoadingStepView.setText(R.string.LOADING_STEP_AD);
        if (step == 11) {
            setDownloadProgress(0.1 * percent);
        }
    }

    /**
     * Waits 200 ms on the main thread, closes any open remote hint, marks the download done and,
     * unless the activity is paused, runs create, start and resume in that order; if it is paused
     * the process exits instead. It is reached from onGameDownloadDone, from the phone poll, or
     * from the hint dialog's Yes button.
     */
    protected void startMainGame() {
    	mMainThreadHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                if (mDialogHintToUseRemote != null) {
                    mDialogHintToUseRemote.cancel();
                    mDialogHintToUseRemote = null;
                }
                MainActivity.this.mGameDownloadDone = true;
                if (!mActivityIsPause) {
                    doInternalCreate(mOnCreateBundle);
                    doInternalStart();
                    doInternalResume();
                } else
                    System.exit(0);

            }//run
        }, 200);
    }

    /**
     * Records completion, fills the bar to 100% and ends the process if the activity is paused.
     * Otherwise it closes any cancel-loading dialog, then starts the game at once when a phone is
     * connected, or else enters the waiting state: flag set, hint dialog shown and the connection
     * poll posted.
     */
    protected void onGameDownloadDone()
    {
        getUserLogObject();
        UserLog.packUserLogMessage(UserLog.USER_ACTION_GAME_DOWNLOAD_DONE, (float) 0.0, "", MainActivity.this.mGamePackageName, "", true);
	    mLoadingStepView.setText(R.string.LOADING_STEP_DONE);
	    setDownloadProgress(1.0);
        if(mActivityIsPause){
            System.exit(0);
        }

        if(mCancelLoadingDialog != null){
            mCancelLoadingDialog.cancel();
        }


	    if(mLauncherBaseMessengerDispatcher.IsPhoneConnected()){
		    startMainGame();
	    }
	    else{
		    mGameWaitingControl = true;
		    this.mLoadingStepView.setText(R.string.LOADING_STEP_WAITING_PHONE);
		    this.diaLogHintToUseRemote();
		    mMainThreadHandler.post(waitingPhoneConnected);
	    }
    }

    // Polls until a phone connects, unless the wait was ended by remote input
    private Runnable waitingPhoneConnected = new Runnable()
    {
        @Override
        public void run()
        {
            // The flag is checked first, so a wait ended by the hint dialog's Yes button stops the
            // poll without starting the game a second time.
            if(!MainActivity.this.mGameWaitingControl)
            {
                Log.i(TAG, "waitingPhoneConnected(): waiting is interrupted by remote input");
            }
            else if (mLauncherBaseMessengerDispatcher.IsPhoneConnected())
            {
                mGameWaitingControl = false;
                startMainGame();
            }
            else
            {
                // Checks again every 500 ms while the flag stays set and no phone is connected.
                mMainThreadHandler.postDelayed(waitingPhoneConnected,500);
            }
            return;
        }
    };

    /**
     * Offers to play with the remote instead of a phone. Yes clears the waiting flag, which also
     * stops the poll, and starts the game; No only closes the dialog, so the poll keeps waiting
     * for a phone.
     */
    private void diaLogHintToUseRemote() {

        OnClickListener pos_listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.mGameWaitingControl = false;
                MainActivity.this.startMainGame();
                MainActivity.this.mDialogHintToUseRemote = null;
                dialog.dismiss();
            }
        };

        OnClickListener neg_listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.mDialogHintToUseRemote = null;
                dialog.dismiss();
            }
        };
        // Dismisses any previous hint so only the new one is shown.
        if(mDialogHintToUseRemote != null){
            mDialogHintToUseRemote.dismiss();
        }

        mDialogHintToUseRemote = CustomDialog.CreateDialog(this,
                getResources().getString(R.string.NO_PHONE_DIALOG_TITLE),
                getResources().getString(R.string.NO_PHONE_DIALOG_MESSAGE),
                getResources().getString(R.string.NO_PHONE_DIALOG_YES),
                getResources().getString(R.string.NO_PHONE_DIALOG_NO),
                pos_listener, neg_listener);

        mDialogHintToUseRemote.setCanceledOnTouchOutside(false);
        mDialogHintToUseRemote.show();

    }

    /**
     * Final stage: starts loading ad images in the background and requests the game resources;
     * progress steps 11 and 12 share the remaining 90% of the bar, and finishing hands over to
     * onGameDownloadDone.
     */
    private void downloadGameResource() {
        this.startSlideGameAd();
        this.mGameDownload.StartDownload(mGamePackageName, 11,
        new GameDownload.StautsListener(){
            @Override
            public void onFinished() {
				 MainActivity.this.mAdSliding = false;
                MainActivity.this.onGameDownloadDone();
            }

            @Override
            public void onProgressUpdate(int step, double percent) {
                MainActivity.this.updateGameResourceProgress(step, percent);
            }

            @Override
            public void onFailed(int failed_reason) {
                MainActivity.this.showDownloadErrorDialog(failed_reason);
            }

            @Override
            public void onDownloadNeeded() {
            }
        }, false);
    }


    /**
     * Decodes ad pairs on a worker thread from the game's ad folder under the app data directory,
     * trying phone_N and tv_N as .jpg first and then .png for N = 1, 2, 3 and onward. The scan
     * stops at the first N where either image of the pair cannot be decoded. With phone_1.jpg,
     * tv_1.png and phone_2.jpg but no tv_2 file, one pair is kept and phone_2 is dropped.
     */
    private void startSlideGameAd() {
		MainActivity.this.mAdSliding = true;
    	new Thread(new Runnable(){
			@Override
			public void run() {
				Bitmap ad_phone_bitmap;
				Bitmap ad_tv_bitmap;
				int png_idx = 1;
				String png_base_path = "/data/data/"+getPackageName()+"/game/"+
					mGamePackageName+"/ad/";
				while(true){
                    Bitmap ad_phone_bitmap_jpg = BitmapFactory.decodeFile(png_base_path + "phone_"+png_idx+".jpg");
                    Bitmap ad_tv_bitmap_jpg = BitmapFactory.decodeFile(png_base_path + "tv_"+png_idx+".jpg");
                    Bitmap ad_phone_bitmap_png = BitmapFactory.decodeFile(png_base_path + "phone_"+png_idx+".png");
                    Bitmap ad_tv_bitmap_png = BitmapFactory.decodeFile(png_base_path + "tv_"+png_idx+".png");
                    png_idx++;

                    ad_phone_bitmap = ad_phone_bitmap_jpg != null? ad_phone_bitmap_jpg : ad_phone_bitmap_png;
                    ad_tv_bitmap = ad_tv_bitmap_jpg != null? ad_tv_bitmap_jpg: ad_tv_bitmap_png;
                    if(ad_phone_bitmap == null || ad_tv_bitmap == null){
                        break;
                    }
					mAdPhoneBitmapList.add(ad_phone_bitmap);
					mAdTvBitmapList.add(ad_tv_bitmap);
				}
                // onGameAdPrepared changes views, so it is posted to the main-thread handler
                // instead of running on the worker thread.
                mMainThreadHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        onGameAdPrepared();
                    }
                });
   			}
    	}).start();
    }
    
    /**
     * Fixes the ad start point at the current progress and shows the first pair; with no ads found
     * the index stays -1 and nothing is shown.
     */
    private void onGameAdPrepared() {
    	this.mAdStartedPercent = this.mGameloadingPercent;
    	this.showNextGameAd();
    }

    /**
     * Moves to the next pair and wraps after the last one; with three ads the index runs 0, 1, 2,
     * 0.
     */
    private void showNextGameAd() {
    	int ad_total_cnt = mAdPhoneBitmapList.size();
    	if(ad_total_cnt>0){
    		mCurrentAdIdx = (mCurrentAdIdx + 1 ) % ad_total_cnt;
    		this.layoutPhoneImage();
    		this.layoutTvImage();
    	}

	}

	/**
	 * Step 11 maps to 0.1..0.7 and step 12 to 0.7..1.0; for example step 12 at 0.5 gives 0.7 +
	 * 0.15 = 0.85, shown as 85.00%. Other steps only update the step text.
	 */
	private void updateGameResourceProgress(int step, double percent) {
        this.mLoadingStepView.setText(R.string.LOADING_STEP_DOWNLOAD);
        if(step == 11){
        	setDownloadProgress(0.1 + 0.6 * percent);
        }else if(step == 12){
        	setDownloadProgress(0.7 + 0.3 * percent);
        }
    }

    /**
     * On the first call, positions the phone view on the ad background using an 800 by 450
     * reference layout scaled to the background's current size; later calls only swap the bitmap.
     * For a background 1600 wide and 900 high both factors are 2.0, giving a left margin of 1024,
     * a top margin of 534 and a width of 364.
     */
    private void layoutPhoneImage() {
    	if(mAdPhoneImageView.getVisibility() != View.VISIBLE){
    		int background_height = this.mAdBackgroundView.getHeight();
    		int background_width = this.mAdBackgroundView.getWidth();
    		double dot_per_pix_w = (double)background_width/800.0;
    		double dot_per_pix_h = (double)background_height/450.0;
    		this.mAdPhoneImageView.setVisibility(View.VISIBLE);
	    	LayoutParams viewlp = (LayoutParams)this.mAdPhoneImageView.getLayoutParams();
	    	viewlp.leftMargin = (int) (512.0*dot_per_pix_w);
	    	viewlp.topMargin =  (int) (267.0*dot_per_pix_h);
	    	viewlp.width = (int) (182.0*dot_per_pix_w);
	    	viewlp.height = (int) (101.0*dot_per_pix_w);
	    	this.mAdPhoneImageView.setLayoutParams(viewlp);
    	}
    	// mCurrentAdIdx must already be a valid index here; showNextGameAd sets it inside the list
    	// size before calling.
    	this.mAdPhoneImageView.setImageBitmap(mAdPhoneBitmapList.get(this.mCurrentAdIdx));

    }
    
    /**
     * Same scaling as layoutPhoneImage with the TV frame's reference box; at 1600 by 900 the left
     * margin is 962 and the top margin 106.
     */
    private void layoutTvImage() {
    	if(this.mAdTvImageView.getVisibility() != View.VISIBLE){
    		int background_height = this.mAdBackgroundView.getHeight();
    		int background_width = this.mAdBackgroundView.getWidth();
    		double dot_per_pix_w = (double)background_width/800.0;
    		double dot_per_pix_h = (double)background_height/450.0;
    		this.mAdTvImageView.setVisibility(View.VISIBLE);
	    	LayoutParams viewlp = (LayoutParams)this.mAdTvImageView.getLayoutParams();
	    	viewlp.leftMargin = (int) (481.0*dot_per_pix_w);
	    	viewlp.topMargin = (int) (53.0*dot_per_pix_h);
	    	viewlp.width = (int) (244.0*dot_per_pix_w);
	    	viewlp.height = (int) (134.0*dot_per_pix_w);
	    	this.mAdTvImageView.setLayoutParams(viewlp);
    	}
    	this.mAdTvImageView.setImageBitmap(this.mAdTvBitmapList.get(this.mCurrentAdIdx));
	}
    
    /**
     * Places a QR code on the loading screen, built from the service client's version name. The
     * drawing runs at once when screen info is already known; otherwise it is registered as the
     * callback for when that info is ready.
     */
    public void layoutQrcodeImage(final SeldaNixTvBridgeClient service_client) {
        // layout image, once the screen size is known
        Runnable drawQrcodeImageFunc = new Runnable() {
            @Override
            public void run() {
                // find position
                SystemInfo.ScreenInfo screen_info = SystemInfo.getScreenInfo();
                int screen_width = screen_info.ScreenWidth;
                int screen_height = screen_info.ScreenHeight;
                if (mAdQrcodeImageView.getVisibility() != View.VISIBLE) {
                    // Scales from a 1280 by 720 reference, and only on the first call; on a 1920
                    // by 1080 screen the factor is 1.5, giving margins of 183 and 729 and a 252
                    // pixel square.
                    double dot_per_pix_w = (double) screen_width / 1280.0;
                    double dot_per_pix_h = (double) screen_height / 720.0;

                    mAdQrcodeImageView.setVisibility(View.VISIBLE);
                    LayoutParams viewlp = (LayoutParams) mAdQrcodeImageView.getLayoutParams();
                    viewlp.leftMargin = (int) (122.0 * dot_per_pix_w);
                    viewlp.topMargin = (int) (486.0 * dot_per_pix_h);
                    viewlp.width = (int) (168.0 * dot_per_pix_w);
                    viewlp.height = (int) (168.0 * dot_per_pix_h);
                    mAdQrcodeImageView.setLayoutParams(viewlp);
                }

                // create QR bitmap
                String qrcodeUrl = "http://api.vendor.example/app/html/qrcode/download.html?ver_name="+service_client.getServiceVerName();
                Bitmap bitmap_game = null;
                if( !(qrcodeUrl==null || "".equals(qrcodeUrl) ) ){
                    // The QR bitmap is requested at 350 by 350 pixels, whatever the view size.
                    bitmap_game = QrGenerator.CreateQrCode(qrcodeUrl, 350, 350);
                    Log.i(TAG, "layoutQrcodeImage(): str=" + qrcodeUrl);
                }
                if(bitmap_game == null)
                {
                    Log.e(TAG, "layoutQrcodeImage(): create QR bitmap failed");
                }

                // A null bitmap clears the image, and the white background is still applied.
                mAdQrcodeImageView.setImageBitmap(bitmap_game);

                mAdQrcodeImageView.setBackgroundColor(0xFFFFFFFF);
            }
        };

        if (SystemInfo.getScreenInfo() == null) {
            SystemInfo.setScreenInfoReadyCallback(drawQrcodeImageFunc);
        } else {
            drawQrcodeImageFunc.run();
        }
    }
    
    private void unloadQrcodeImage() {
    	this.mAdQrcodeImageView.setImageBitmap(null);
		
	}

	/**
	 * Detaches both bitmaps from their views before recycling every loaded bitmap, so no view
	 * keeps drawing a recycled one; the emptied lists make later showNextGameAd calls do nothing.
	 */
	private void unloadAdImages() {
    	this.mAdTvImageView.setImageBitmap(null);
    	this.mAdPhoneImageView.setImageBitmap(null);
    	for(int i=0; i < mAdPhoneBitmapList.size(); i++){
    		mAdPhoneBitmapList.get(i).recycle();
    	}
    	mAdPhoneBitmapList.clear();
    	for(int i=0; i < mAdTvBitmapList.size(); i++){
    		mAdTvBitmapList.get(i).recycle();
    	}
    	mAdTvBitmapList.clear();
	}
   


}

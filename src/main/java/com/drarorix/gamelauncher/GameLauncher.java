/*
 * Runs a game's loading screen and then hands control to the game activity. onCreate reads the
 * package and display name from the intent, then GameDownload fetches an ad package and then the
 * game resources, strictly one after the other. Their step callbacks drive one progress bar (0–10%
 * ad, 10–70% download, 70–100% unzip) and are relayed as JSON to a connected phone. While
 * resources load, ad image pairs decoded on a background thread rotate in step with progress. When
 * loading ends, the game starts if a phone is connected and balance allows; otherwise a 500 ms
 * poll and a remote-control hint wait. startMainGame then runs the deferred
 * doInternalCreate/Start/Resume, which frees the loading images and picks the per-device key
 * filters the key handlers use.
 */
package com.drarorix.gamelauncher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldanix.customDialog.CustomDialog;
import cn.seldanix.process_utils.ImageResourceManager;
import cn.seldanix.process_utils.QrGenerator;
import cn.seldanix.process_utils.SystemInfo;

import com.seldanix.service_client.SeldaNixTvBridgeClient;
import com.drarorix.GameActivity;
import com.drarorix.GameDownload;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLauncher extends GameActivity {
    /**
     * Chunk size, in bytes, for reading the start-count file in zumaStartTimesCount.
     */
    private static final int DATA_BLOCK = 1024; 	

    /**
     * One space-separated string, tested with String.contains, so any package name that is a
     * substring of it also counts as a listed game.
     */
    static final String mFilterGame = "com.drarorix.pingpang2 com.drarorix.tennis com.drarorix.hurdling com.drarorix.dancingbeats com.drarorix.sprint";
    /**
     * mFilterKeys and mFilterDescs are parallel arrays matched by index. They are filled in
     * doInternalCreate, and the key handlers read them only after mGameDownloadDone is set.
     */
    private static int [] mFilterKeys;
    private static String [] mFilterDescs;
    private String mFilterLog;
    /**
     * Count of today's launches of the one package counted in zumaStartTimesCount, restored from
     * and saved to a private file.
     */
    private static int startTimesCount = 0;
	// Update progress
	public static final String STEP_finish = "finish";
    /**
     * Values sent as the "stat" field by notifyDownloadStatus; STEP_fail carries the failure text
     * as its result.
     */
    public static final String STEP_fail = "fail";
    
    /**
     * Stage names reported to the phone while the ad package is processed.
     */
    public static final String AD_STEP_start = "ad_start";
    public static final String AD_STEP_checking = "ad_checking";
    public static final String AD_STEP_downloading = "ad_downloading";
    public static final String AD_STEP_unziping = "ad_unziping";
    
    /**
     * Stage names reported to the phone while the game resources are processed.
     */
    public static final String RES_STEP_start = "res_start";
    public static final String RES_STEP_checking = "res_checking";
    public static final String RES_STEP_downloading = "res_downloading";
    public static final String RES_STEP_unziping = "res_unziping";

    // resource about downloading view
    FrameLayout mLoadingScreen = null;
    ImageView mAdPhoneImageView;
    ImageView mAdTvImageView;
    ImageView mAdQrcodeImageView;
    FrameLayout mAdBackgroundView;
    TextView mGameNameView;
    TextView mLoadingStepView;
    TextView mPercentView;
    ClipDrawable mProgressClip;
    private int mScreenWidth;
    private int mScreenHeight;
    GameDownload mGameDownload;
    /**
     * Created during construction, on the main thread, so every runnable posted to it runs on the
     * UI thread.
     */
    private Handler mMainThreadHandler = new Handler();
    boolean mAdSliding = false;
    /**
     * Starts at -1 so the first showNextGameAd moves to index 0.
     */
    int mCurrentAdIdx = -1;
    private double mGameloadingPercent = 0.0;
    /**
     * Stays negative until the ad images are decoded; setDownloadProgress skips ad rotation while
     * it is below zero.
     */
    private double mAdStartedPercent = -1.0;
    private List<Bitmap> mAdPhoneBitmapList = new ArrayList<Bitmap>();
    private List<Bitmap> mAdTvBitmapList = new ArrayList<Bitmap>();
    /**
     * True only while the download is done but the game waits for a phone; dispatchKeyEvent and
     * waitingPhoneConnected read it.
     */
    private boolean mGameWaitingControl = false;
    private Dialog mDialogHintToUseRemote = null;
    private Dialog mFailedDialog = null;
    private Dialog mCancelLoadingDialog = null;
    private Dialog mNoGameCurrencyDialog = null;
    private Dialog mHintPhoneReplaceGamepad = null;
    /**
     * Starts true, so the gamepad hint in startMainGame appears only after a resource step 11 or
     * 12 has cleared it.
     */
    private boolean mHintPhoneReplaceGamepadShown = true;
    /**
     * Set when the balance check finds fewer than 10 units; it then blocks every automatic start
     * of the game.
     */
    private boolean isNoBalance = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate1");
        // Requests a garbage collection before the loading screen allocates its bitmaps.
        System.gc();
                
        // read params from parent avtivity intent
        String gameparameter = getIntent().getStringExtra("game_param");
        // Without the extra, mGamePackageName and mGameDisplayName keep their inherited values.
        if (gameparameter != null) {
        	try {
				JSONObject json_data = new JSONObject(gameparameter);
				// The has() guards skip missing keys instead of letting getString throw.
				if(json_data.has("packageName") && json_data.getString("packageName") !=null)
					mGamePackageName = json_data.getString("packageName");
				if(json_data.has("gameName") && json_data.getString("gameName") !=null)
					mGameDisplayName = json_data.getString("gameName");
			} catch (JSONException e) {
				Log.e(TAG, "onCreate() json error");
			}
        }
        
        Log.i(TAG,"onCreate2");
        //load download resource
        ImageResourceManager.initial(this,mMainThreadHandler);
        downloadGame();
    }

    /**
     * Runs from the delayed runnable in startMainGame once loading has finished, not from
     * onCreate. After the base setup it releases every loading-screen image and picks which remote
     * keys the game will ignore.
     */
    @SuppressLint("DefaultLocale")
	@Override
    protected void doInternalCreate(Bundle savedInstanceState) {
        super.doInternalCreate(savedInstanceState);
        
        // release download resource
        ImageResourceManager.getInstance().unloadImage((FrameLayout)findViewById(R.id.ad_background_image));
        unloadQrcodeImage();
        unloadAdImages();
        mLoadingScreen.setVisibility(View.GONE);
        // filter key event
        String product = getProduct();
        String accMeterVendor = getSensorVendor(Sensor.TYPE_ACCELEROMETER);
        String deviceName=CommonFunc.getInstance().getDeviceName();
        // The first device rule needs both the product string and the accelerometer vendor to
        // match, and filters a single key.
        if (product.equalsIgnoreCase("Hi3716C") && accMeterVendor.contains("huawei-vihome")) {
            mFilterKeys = new int[] {84};
            mFilterDescs = new String[] {"Star Key"};
            mFilterLog = "Filter the HUAWEI ";
        }  else if(deviceName != null &&(deviceName.toLowerCase()).contains("skyworth") 
        		&& mFilterGame.contains(mGamePackageName)){
            // Skyworth remote key codes
            mFilterKeys = new int[] {
            	      228, 231, 230,
            	      232, 178, 164};
            	      // The second rule depends on the device name and also on the game being in
            	      // mFilterGame.
            	      Log.i("==Key_filter_check==", "company skyworth.");
            	    mFilterDescs = new String[] {"Share", "Sound Mode", "Image Mode", "Display Mode", "TV Input", "Mute"};
            	    mFilterLog = "Filter the Skyworth ";
    	  
        }else {
            // Empty arrays make the filter loops in the key handlers do nothing, so every key
            // reaches the base class.
            mFilterKeys = new int[] {};
            mFilterDescs = new String[] {};
            mFilterLog = "Filter the velmenex default.";
        }
    }

    /**
     * Called when the resource download finishes. Reports 100% and "finish", exits if the activity
     * was paused meanwhile, and then either starts the game or switches to waiting for a phone.
     */
    protected void onGameDownloadDone(){
    	getUserLogObject();
    	UserLog.packUserLogMessage(UserLog.USER_ACTION_GAME_DOWNLOAD_DONE, 0.0f, "",mGamePackageName,"",true);
    	mLoadingStepView.setText(R.string.LOADING_STEP_DONE);
    	setDownloadProgress(1.0);
    	notifyDownloadStatus(STEP_finish,"");
    	// check app close during loading
    	if (mActivityIsPause) 
    		System.exit(0);
    
    	 //取消下载提示框
    	if(mCancelLoadingDialog!=null)
    		mCancelLoadingDialog.cancel();
    	//step3.zuma start times count
    	if(mGamePackageName.equals("com.drarorix.zuma"))
        	zumaStartTimesCount();
        // For the counted game, zumaStartTimesCount may already have set isNoBalance, which forces
        // the waiting branch even with a phone connected.
        if (mGameMessengerDispatcher.IsPhoneConnected() && !isNoBalance)
            startMainGame();
        else {
        	// While this flag is set, any remote key re-shows the hint dialog, and the poll keeps
        	// running.
        	mGameWaitingControl = true;
        	//查询余额不足
        	if(isNoBalance)
        		mLoadingStepView.setText(R.string.LOADING_STEP_DO_RECHARGE);
            else
            	mLoadingStepView.setText(R.string.LOADING_STEP_WAITING_PHONE);
        	// The hint dialog lets the user start without a phone; its OK button clears the flag,
        	// which stops the poll.
        	diaLogHintToUseRemote();
            // Starts the 500 ms poll in waitingPhoneConnected.
            mMainThreadHandler.post(waitingPhoneConnected);
        }
    }
    
    /**
     * Shows the "no phone" hint. OK clears the waiting flag and starts the game. Cancel only
     * closes the dialog, so the poll keeps waiting for a phone.
     */
    private void diaLogHintToUseRemote(){
    	DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ok button click handler
            	mGameWaitingControl = false;
            	startMainGame();
            	mDialogHintToUseRemote = null;
            	dialog.dismiss();
            }
        };
        
        DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// cancel button click handler
            	mDialogHintToUseRemote = null;
            	dialog.dismiss();            
               }
           };
   	// Closes any previous copy first, because dispatchKeyEvent calls this again on key presses
   	// while waiting.
   	if(mDialogHintToUseRemote != null)
       	mDialogHintToUseRemote.dismiss();
   	 mDialogHintToUseRemote = CustomDialog.CreateDialog(
			this,
		    getResources().getString(R.string.NO_PHONE_DIALOG_TITLE),
		    getResources().getString(R.string.NO_PHONE_DIALOG_MESSAGE),
		    getResources().getString(R.string.NO_PHONE_DIALOG_YES),
		    getResources().getString(R.string.NO_PHONE_DIALOG_NO),		    
		    pos_listener,
		    neg_listener);
	// Only the buttons can close it, which keeps the waiting state and the dialog reference
	// consistent.
	mDialogHintToUseRemote.setCanceledOnTouchOutside(false);
    mDialogHintToUseRemote.show();
    
    }

	/**
	 * Keeps a per-day launch counter in the private file StartTimesCount.json and asks for the
	 * balance once the count has reached 5. For example, a saved record for today with times 3
	 * becomes 4 and is saved. A record for today with times 5 triggers the balance check and stays
	 * 5. A record from another day resets to 0 and becomes 1.
	 */
	@SuppressLint("SimpleDateFormat")
	private void zumaStartTimesCount(){

		byte[] byte_buffer = new byte[DATA_BLOCK];
		StringBuilder str_b = new StringBuilder();
		String introduce_json_str = null;
		String introduce_info_date = null;
		boolean restore_from_file = false;
		//step1.restore info
    	try {
    		// A missing file throws FileNotFoundException, an IOException. The JSON string then
    		// stays null, so the date check below resets the count to 0.
    		FileInputStream fis = openFileInput("StartTimesCount.json");
    		while (true) {
    			int read_bytes = fis.read(byte_buffer, 0, DATA_BLOCK);
    			if (read_bytes <= 0)
    				break;
    			// Each chunk is converted separately with the platform default charset.
    			String tmp_str = new String(byte_buffer, 0, read_bytes);
    			str_b.append(tmp_str);
    		}
    		fis.close();
    		introduce_json_str = str_b.toString();
    	} catch (IOException e) {
    		Log.e(TAG, "IO error on RestoreOnCreate()");
    	}
    	
		if (introduce_json_str != null) {
			try {
				JSONObject introduce_info_json = new JSONObject(introduce_json_str);
				// getBoolean throws if the key is absent; that is caught below and treated like
				// having no saved record.
				boolean saved_done = introduce_info_json.getBoolean("saved_done");
				if (saved_done) {
					introduce_info_date = introduce_info_json.getString("openDate");
					// The count is read with getString and parsed, although the writer below
					// stores it with put as a number.
					startTimesCount =Integer.parseInt(introduce_info_json.getString("times"));
					restore_from_file = true;
				}
			} catch (JSONException e) {
				Log.e(TAG, "zumaStartTimesCount(): JSON error");
			}
		}
		
		//step2.zuma start times count 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// yyyyMMdd strings compare equal only on the same calendar day; a null saved date never
		// matches.
		final String current_date = sdf.format(new Date());
		if(!current_date.equals(introduce_info_date))
			startTimesCount = 0;
		
	
		// At 5 or more the count stops growing, and the balance check runs on every later launch
		// that day.
		if(startTimesCount >=5){
			queryBalanceBeforeRunningZuma();
	       }else
			startTimesCount++;
		
		//step3.store info
		if(!restore_from_file ||
		   introduce_info_date == null ||
		   !current_date.equals(introduce_info_date) ||
		   startTimesCount <= 5) {
			// Writes on a background thread. The runnable reads the static startTimesCount when it
			// runs, not when it is created.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String data_to_file = null; 
					try {
						JSONObject introduce_info_json = new JSONObject();
						introduce_info_json.put("openDate",current_date);
						introduce_info_json.put("times",startTimesCount);
						introduce_info_json.put("saved_done",true);
						data_to_file = introduce_info_json.toString();
					} catch (JSONException e) {
						Log.e(TAG, "zumaStartTimesCount(): JSON error");
						return;
					}
		    		
					try {
						FileOutputStream fos = get().openFileOutput("StartTimesCount.json", MODE_PRIVATE);
						fos.write(data_to_file.getBytes(), 0, data_to_file.length());
						fos.close();
					} catch (IOException e) {
						Log.e(TAG, "IO error on Save()");
					}
				}
			}).start();		
		}

	}
	
    /**
     * Parses the balance string as an int; a non-numeric value throws NumberFormatException, which
     * is not caught here. For example, "7" sets isNoBalance and shows the exit-only dialog, while
     * "10" leaves both unchanged.
     */
    private void queryBalanceBeforeRunningZuma() {
    	//way 1:query directly
       String value = get().getBalanceBeforeLaunchGame();
	   Log.d(TAG, "get balance from pay server: " + value);
	   if (Integer.parseInt(value) < 10) { 
		   isNoBalance = true;
		   showNoEnoughGameCurrencyDialog();
	   }
	   	
	}
    
    /**
     * For listed games, the first call after a real download shows a one-button hint and returns.
     * Its OK button calls this method again; because the flag is now true, that second call goes
     * on to launch.
     */
    protected void startMainGame(){
        // Launch the game.
        if(mFilterGame.contains(mGamePackageName)){      	
        	if(!mHintPhoneReplaceGamepadShown){
        		//弹框
        		DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ok button click handler
                    	startMainGame();
                    	dialog.dismiss();
                    }
                };
                mHintPhoneReplaceGamepad = CustomDialog.CreateDialog(
                		this,
                		getResources().getString(R.string.PHONE_REPLACE_GAMEPAD_TITLE),
                		getResources().getString(R.string.PHONE_REPLACE_GAMEPAD_CONTENT),
                		getResources().getString(R.string.PHONE_REPLACE_GAMEPAD_CONFIRM),
               		    null,		    
               		    pos_listener,
               		    null);
               mHintPhoneReplaceGamepad.show();
               // Set before returning so the re-entry from the dialog, or from
               // handleRemoteKeyEvent, skips the hint.
               mHintPhoneReplaceGamepadShown  = true;
               return ;
        	}else{
        		// Clears a hint that is still open when the game starts by another path.
        		if( mHintPhoneReplaceGamepad != null){
        			mHintPhoneReplaceGamepad.dismiss();
        			 mHintPhoneReplaceGamepad = null;
        		}
        	}
         }
                
        
        // The 200 ms delay gives the dialogs time to close. Setting mGameDownloadDone switches
        // every key handler from loading-screen mode to game mode.
        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (mDialogHintToUseRemote != null){
            		mDialogHintToUseRemote.cancel();
            		mDialogHintToUseRemote = null;
            	}
            	mGameDownloadDone = true;
                if (!mActivityIsPause) {
                    doInternalCreate(mOnCreateBundle);
                    doInternalStart();
                    doInternalResume();
                }  else {
                    // A paused activity means the user left during loading, so the process exits
                    // instead of starting the game.
                    System.exit(0);//App close on loading game
                }
            }
        }, 200);
        
    }
    /**
     * After loading, a filtered key returns false without reaching the base class. Before loading,
     * every key except back is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mGameDownloadDone){
    		for (int i = 0; i < mFilterKeys.length; ++i) {
    			if (keyCode == mFilterKeys[i]) {
    			    Log.i(TAG, mFilterLog + "keydown:" + mFilterDescs[i]);
    			    return false;
    			}
    		}
    		// Only keys that are not filtered reach the game.
    		return super.onKeyDown(keyCode, event);
        } else {
            // Only handle key events on waiting screen.
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK)
                return true;
            else
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if(mGameDownloadDone){
    		for (int i = 0; i < mFilterKeys.length; ++i) {
    			if (keyCode == mFilterKeys[i]) {
    			    Log.i(TAG, mFilterLog + "keyup:" + mFilterDescs[i]);
    			    return false;
    			}
    		}
    		return super.onKeyUp(keyCode, event);
        } else {
            // Only handle key events on waiting screen.
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK)
                return true;
            else
                return false;
        }
    }
  
    /**
     * Runs before onKeyDown and onKeyUp. A filtered key returning false here is never dispatched
     * further. During loading, a back release offers to cancel and every other key is dropped.
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event){
    	//如果正在等待手机连接,有关闭提示框，无余额不逃过
    	if(mGameWaitingControl){
    		
    		// Each key press while waiting cancels the hint. It is recreated unless the key is
    		// back or balance is too low, so back closes it for good.
    		if(mDialogHintToUseRemote != null)
    			mDialogHintToUseRemote.cancel();
    		 if(event.getKeyCode() != KeyEvent.KEYCODE_BACK && !isNoBalance){
        		//重启提示框
    			 diaLogHintToUseRemote();   
         	}
    	}
    	
    	Log.d(TAG, " dispatchKeyEvent keycode=" + event.getKeyCode() + " action=" + event.getAction());
    	// The same filter as onKeyDown and onKeyUp, applied to both presses and releases.
    	if(mGameDownloadDone){
    		for (int i = 0; i < mFilterKeys.length; ++i) {
    			if (event.getKeyCode() == mFilterKeys[i]) {
    			    Log.i(TAG, mFilterLog + "key event:" + mFilterDescs[i]);
    			    return false;//屏蔽遥控器事件
    			}
    		}
    		return super.dispatchKeyEvent(event);
        } else {
        	// Stays false for every key except a back release, so the other keys return false
        	// without being dispatched.
        	boolean handled = false;
            // 下载过程中，只处理返回键（取消游戏下载）
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            {
            	//还有下载提示框，取消
            	if(mCancelLoadingDialog!= null)
            		mCancelLoadingDialog.cancel();
            	//确认按钮
            	DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ok button click handler
                        //对于游戏中断，也要exit zuma
                    	isNoBalance = false;
                    	System.exit(0);
                    	dialog.dismiss();
                    }
                };
                //取消按钮
                DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// cancel button click handler
                    	dialog.dismiss();            
                   }
               };
               
            	// Recreated on every back release after cancelling the previous one. Its confirm
            	// button ends the whole process, which also abandons the download.
            	mCancelLoadingDialog = CustomDialog.CreateDialog(
            			this,
            			getResources().getString(R.string.CANCEL_LOADING_TITLE),
            			getResources().getString(R.string.CANCEL_LOADING_MESSAGE),
            			getResources().getString(R.string.CANCEL_LOADING_YES),
            			getResources().getString(R.string.CANCEL_LOADING_NO),		    
            			pos_listener, 
            			neg_listener);
                   mCancelLoadingDialog.setCanceledOnTouchOutside(false);
                   mCancelLoadingDialog.show();
                    // Consumes the back release so the activity does not finish by itself.
                    handled = true;
                
            }
            return handled;
        }
    }
    
    /**
     * Shows an exit-only dialog that cannot be cancelled, so the user cannot continue into the
     * game without enough balance.
     */
    private void showNoEnoughGameCurrencyDialog() {
        // ok button click handler
        DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton ) {
                System.exit(0);
                dialog.dismiss();
            }
        };
                
        // create dialog for not enough game currency
        if (mNoGameCurrencyDialog != null)
            mNoGameCurrencyDialog.dismiss();
        mNoGameCurrencyDialog = CustomDialog.CreateDialog(
            this,
            getResources().getString(R.string.LOADING_ERR_FAILED),
            getResources().getString(R.string.NO_GAME_CURRENCY_DESCRIBE),
            getResources().getString(R.string.LOADING_ERR_FAILED_EXIT),
            null,
            pos_listener,
            null);
        // Back and outside touches are ignored, so the exit button is the only way out.
        mNoGameCurrencyDialog.setCancelable(false);
        mNoGameCurrencyDialog.show();
    }



    /**
     * With a failure or no-balance dialog open, the process exits. With the gamepad hint open, the
     * hint is closed and the game starts. startMainGame proceeds at once because the hint flag was
     * already set when it appeared.
     */
    @Override
    public void handleRemoteKeyEvent(){
    	//无余额不逃过
        if (mFailedDialog != null || mNoGameCurrencyDialog != null)
            System.exit(0);
        else if(mHintPhoneReplaceGamepad != null){
        	//取消提示框
        	mHintPhoneReplaceGamepad.dismiss();
        	mHintPhoneReplaceGamepad = null;
        	startMainGame();
        }
    }

    //*****************************************************************************
    //Resource module
    //*****************************************************************************
    private void downloadGame() {
        mGameDownload = new GameDownload(this);
        InitScreenInfo();
        initDownloadViewHandler();
        setDownloadProgress(0.0);
        mGameNameView.setText(mGameDisplayName);
        getUserLogObject();
        UserLog.packUserLogMessage(UserLog.USER_ACTION_GAME_DOWNLOAD_START, 0.0f, "",mGamePackageName,"",true);
        // 加载背景图片
        ImageResourceManager.getInstance().loadImage((FrameLayout) findViewById(R.id.ad_background_image), R.drawable.loading_paper);
        notifyDownloadStatus(AD_STEP_start,"");
        // Starts the chain: the ad download first, then downloadGameResource from its onFinished.
        downloadGameAd();
    }
    private void InitScreenInfo(){
        SystemInfo.measureScreen(this, (FrameLayout)findViewById(R.id.main_screen));
    }
    private void initDownloadViewHandler() {
        // initial download views
        mLoadingScreen = (FrameLayout) findViewById(R.id.loading_screen);
        mAdPhoneImageView = (ImageView) findViewById(R.id.ad_phone_img_view);
        mAdTvImageView = (ImageView) findViewById(R.id.ad_tv_img_view);
        mAdBackgroundView = (FrameLayout)findViewById(R.id.ad_background);
        mGameNameView = (TextView) findViewById(R.id.game_name);
        mLoadingStepView = (TextView) findViewById(R.id.loading_step);
        mPercentView = (TextView) findViewById(R.id.progress_bar_percent);
        
        // handle progress bar here
        ImageView clip_view = (ImageView) findViewById(R.id.progress_bar_clip);
        // The progress bar image must hold a ClipDrawable, or this cast throws.
        mProgressClip = (ClipDrawable)clip_view.getDrawable();
        mAdQrcodeImageView = (ImageView) findViewById(R.id.introduce_qrcode_game);
    }
    
    /**
     * level is a fraction from 0 to 1. The clip uses 0–10000, so 0.42 gives level 4200 and the
     * text "42.00%". After the ads are ready, the range left after mAdStartedPercent is split
     * evenly per ad. With a start of 0.1 and 3 ads, each ad gets 0.3, and at 0.55 the count is
     * floor(0.45/0.3) = 1. Whenever that count differs from mCurrentAdIdx, the ad advances by one
     * step, not straight to the count.
     */
    private void setDownloadProgress(double level)
    {
        // set current progress
        mGameloadingPercent = level;
        mProgressClip.setLevel((int)(level * 10000.0));
        mPercentView.setText(String.format("%1$.2f%%", level * 100.0));
        
        // slide ad
        if (mAdStartedPercent >= 0.0 && mAdPhoneBitmapList.size() > 0) {
            double ad_step = (1.0 - mAdStartedPercent) / mAdPhoneBitmapList.size();
            int new_ad_cnt = (int)Math.floor((mGameloadingPercent - mAdStartedPercent) / ad_step);
            if (mCurrentAdIdx != new_ad_cnt) {
                showNextGameAd();
            }
        }       
    }
    
    /**
     * Maps a failure code to a message, tells the phone, and shows an exit-only dialog. Code 14
     * returns early with no message and no dialog. Codes that are not listed get the
     * connection-lost text.
     */
    private void showDownloadErrorDialog(int failed_reason) {
        int failed_reason_res_id;

        Log.i(TAG, "showDownloadErrorDialog(): failed_reason=" + failed_reason);
        switch (failed_reason) {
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
            case 14: int internal_abort_res_id = R.string.LOADING_ERR_INTERNAL_ABORT; 
                return; // no dialog on internal abort
            case 15: 
                failed_reason_res_id = R.string.LOADING_ERR_NET_ISSUE;
                break;
                
            case 16:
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
            	Log.e(TAG, "showDownloadErrorDialog(): unknown failed_reason=" + failed_reason);
            	failed_reason_res_id = R.string.LOADING_ERR_CONNECT_LOST;
                break;
        }
        // The message may hold the placeholder "0000", which is replaced by the decimal code;
        // reason 13 puts "13" in its place.
        String failed_reason_string = getResources().getString(failed_reason_res_id);
        failed_reason_string = failed_reason_string.replace("0000", String.format("%d", failed_reason));
        
        // send fail message to the phone.
        notifyDownloadStatus(STEP_fail, failed_reason_string);
        
        // ok button click handler
        DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton ) {
                System.exit(0);
                dialog.dismiss();
            }
        };
                
        // create dialog for downloading failed on main thread
        if (mFailedDialog != null)
            mFailedDialog.dismiss();
        mFailedDialog = CustomDialog.CreateDialog(
        	this,
        	getResources().getString(R.string.LOADING_ERR_FAILED),
        	failed_reason_string,
        	getResources().getString(R.string.LOADING_ERR_FAILED_EXIT),
        	null,
        	pos_listener,
        	null);
        // Cannot be cancelled, so the exit button is the only way out.
        mFailedDialog.setCancelable(false);
        mFailedDialog.show();
    }
    
    /**
     * Downloads the ad package (second argument 10). Its onFinished starts the resource download,
     * so the two transfers never overlap, and a failure at either stage goes to the error dialog.
     */
    private void downloadGameAd() {
    	//step1.download ad file 
    	mGameDownload.StartDownload(mGamePackageName, 10, new GameDownload.StautsListener() {
            @Override
            public void onFinished() {
            	downloadGameResource();
            }
            
            @Override
            public void onProgressUpdate(int step, double percent) {
                updateGameAdProgress(step, percent);
            }
            
            @Override
            public void onFailed(int failed_reason) {
            	showDownloadErrorDialog(failed_reason); 
            }
            @Override
             public void onDownloadNeeded() {
            	
            }
        }, false);
    }
    
    /**
     * percent is treated as a 0 to 1 fraction. Only step 11 moves the bar, scaled into the first
     * 10%; for example, 0.5 shows 5%.
     */
    private void updateGameAdProgress(int step, double percent) {
        mLoadingStepView.setText(R.string.LOADING_STEP_AD);
        
        // step 10: checking, 11: downloading, 12: unzipping
        if (step == 11) {
            setDownloadProgress(0.1 * percent);
        }
        
        if (step == 11) {
            notifyDownloadStatus(AD_STEP_downloading, String.format("%1$.2f", percent));
        } else if (step == 10) {
            notifyDownloadStatus(AD_STEP_checking, "");
        }else if (step == 12) {
        	 notifyDownloadStatus(AD_STEP_unziping, "");
        }
    }
    
    
    /**
     * Starts decoding the ad images, which are already on disk, then downloads the resources
     * (second argument 11). Its onFinished hands over to onGameDownloadDone.
     */
    private void downloadGameResource() {
    	//step2.load ad file and download resource
        startSlideGameAd();
        notifyDownloadStatus(RES_STEP_start,"");
        mGameDownload.StartDownload(mGamePackageName, 11, new GameDownload.StautsListener() {
            @Override
            public void onFinished() {
                mAdSliding = false;
                onGameDownloadDone();
            }
            
            @Override
            public void onProgressUpdate(int step, double percent) {
                updateGameResourceProgress(step, percent);
            }
            
            @Override
            public void onFailed(int failed_reason) {
            	showDownloadErrorDialog(failed_reason);  
            }
            @Override
            public void onDownloadNeeded() {
            	
            }
        }, false);
    }
    
    /**
     * Decodes ad pairs phone_N and tv_N from the game's ad folder on a background thread, for N =
     * 1, 2, and so on. A .jpg is preferred over a .png. onGameAdPrepared is posted to the main
     * thread when loading ends.
     */
    private void startSlideGameAd() {
        mAdSliding = true;
        new Thread(new Runnable() { 
            public void run() { 
                String png_base_path = "/data/data/" + getPackageName() + "/game/" + mGamePackageName + "/ad/";
                int png_idx = 1;
                while (true) {
                    Bitmap ad_phone_bitmap_jpg = BitmapFactory.decodeFile(png_base_path + "phone_" + png_idx + ".jpg");
                    Bitmap ad_tv_bitmap_jpg = BitmapFactory.decodeFile(png_base_path + "tv_" + png_idx + ".jpg");
                    Bitmap ad_phone_bitmap_png = BitmapFactory.decodeFile(png_base_path + "phone_" + png_idx + ".png");
                    Bitmap ad_tv_bitmap_png = BitmapFactory.decodeFile(png_base_path + "tv_" + png_idx + ".png");
                    png_idx ++;
                    Bitmap ad_phone_bitmap = (ad_phone_bitmap_jpg != null) ? ad_phone_bitmap_jpg : ad_phone_bitmap_png;
                    Bitmap ad_tv_bitmap = (ad_tv_bitmap_jpg != null) ? ad_tv_bitmap_jpg : ad_tv_bitmap_png;
                    // Loading stops at the first index where either image is missing. An unpaired
                    // phone image is dropped, and any later index is never read.
                    if (ad_phone_bitmap == null || ad_tv_bitmap == null) {
                        // all ad images are loaded.
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                               onGameAdPrepared();
                            }
                        });
                        break;
                    } else {
                        mAdPhoneBitmapList.add(ad_phone_bitmap);
                        mAdTvBitmapList.add(ad_tv_bitmap);
                    }
                }
            } 
        }).start(); 
    }
    
    /**
     * Records the progress at which the ads became ready, so setDownloadProgress spreads the ads
     * over the remaining range.
     */
    private void onGameAdPrepared() {
        mAdStartedPercent = mGameloadingPercent;
        showNextGameAd();
    }
    
    /**
     * Advances the index with wrap-around; with 3 ads, index 2 becomes 0. Empty lists leave the
     * views unchanged.
     */
    private void showNextGameAd() {
        int ad_total_cnt = mAdPhoneBitmapList.size();
        if (ad_total_cnt > 0) {
            mCurrentAdIdx = (mCurrentAdIdx + 1) % ad_total_cnt;
            layoutPhoneImage();
            layoutTvImage();
        }
    }
    
    /**
     * Step 11 maps to 10–70% and step 12 to 70–100%, so percent 0.5 shows 40% while downloading
     * and 85% while unzipping.
     */
    private void updateGameResourceProgress(int step, double percent) {
        mLoadingStepView.setText(R.string.LOADING_STEP_DOWNLOAD);
        
        // step 10: checking, 11: downloading, 12: unzipping
        if (step == 11) {
        	// Clearing the flag means something was actually downloaded or unzipped, so
        	// startMainGame will show the gamepad hint.
        	mHintPhoneReplaceGamepadShown = false;
            setDownloadProgress(0.1 + 0.6 * percent);
        } else if ( step == 12) {
        	mHintPhoneReplaceGamepadShown = false;
            setDownloadProgress(0.7 + 0.3 * percent);
        }
        
        if (step == 11) {
            notifyDownloadStatus(RES_STEP_downloading, String.format("%1$.2f", percent));
        } else if (step == 10) {
            notifyDownloadStatus(RES_STEP_checking, "");
        }else if (step == 12) {
            notifyDownloadStatus(RES_STEP_unziping, String.format("%1$.2f", percent));
        }
    }

    
    /**
     * On the first show it places the view on an 800x450 reference grid scaled to the ad
     * background's current size. For a 1600x900 background, the scale is 2, giving left 1024, top
     * 534, width 364 and height 202. Later calls only swap the bitmap.
     */
    private void layoutPhoneImage() {
    	//动态布局
        if (mAdPhoneImageView .getVisibility() != View.VISIBLE) {
            int background_height = mAdBackgroundView .getHeight();
            int background_width = mAdBackgroundView .getWidth();
            double dot_per_pix_w = background_width / 800.0;
            double dot_per_pix_h = background_height / 450.0;
            mAdPhoneImageView .setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams viewlp = (FrameLayout.LayoutParams)mAdPhoneImageView .getLayoutParams();
            viewlp.leftMargin = (int)(512 * dot_per_pix_w);
            viewlp.topMargin = (int)(267 * dot_per_pix_h);
            viewlp.width = (int)(182 * dot_per_pix_w);
            viewlp.height = (int)(101 * dot_per_pix_w);    
            mAdPhoneImageView .setLayoutParams(viewlp);
        }
        mAdPhoneImageView .setImageBitmap(mAdPhoneBitmapList.get(mCurrentAdIdx));
    }
    
    /**
     * The same scheme as layoutPhoneImage, but at the television frame position on the 800x450
     * reference grid.
     */
    private void layoutTvImage() {
    	//动态布局背景的动态画面的位置
        if (mAdTvImageView.getVisibility() != View.VISIBLE) {
            int background_height = mAdBackgroundView.getHeight();
            int background_width = mAdBackgroundView.getWidth();
            double dot_per_pix_w = background_width / 800.0;
            double dot_per_pix_h = background_height / 450.0;
            mAdTvImageView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams viewlp = (FrameLayout.LayoutParams)mAdTvImageView.getLayoutParams();
            viewlp.leftMargin = (int)(481 * dot_per_pix_w);
            viewlp.topMargin = (int)(53 * dot_per_pix_h);
            viewlp.width = (int)(244 * dot_per_pix_w);
            viewlp.height = (int)(134 * dot_per_pix_w);

            mAdTvImageView.setLayoutParams(viewlp);
        }
        mAdTvImageView.setImageBitmap(mAdTvBitmapList.get(mCurrentAdIdx));
    }

    /**
     * Places the QR view on a 1280x720 reference screen, so 1920x1080 gives left 183, top 729 and
     * 252x252. It then fills the view with a 350x350 QR code of a fixed page address plus the
     * bridge service's version name.
     */
    public void layoutQrcodeImage(SeldaNixTvBridgeClient service_client) {
        Runnable drawQrcodeImageFunc = new Runnable() {
            @Override
            public void run() {
                // adjust qrcode image position
                SystemInfo.ScreenInfo screen_info = SystemInfo.getScreenInfo();
                int screen_width = screen_info.ScreenWidth;
                int screen_height = screen_info.ScreenHeight;
                if (mAdQrcodeImageView.getVisibility() != View.VISIBLE) {
                    double dot_per_pix_w = screen_width / 1280.0;
                    double dot_per_pix_h = screen_height / 720.0;
                    mAdQrcodeImageView.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams viewlp = (FrameLayout.LayoutParams)mAdQrcodeImageView.getLayoutParams();
                    viewlp.leftMargin = (int)(122 * dot_per_pix_w);
                    viewlp.topMargin = (int)(486 * dot_per_pix_h);
                    viewlp.width = (int)(168 * dot_per_pix_w);
                    viewlp.height = (int)(168 * dot_per_pix_h);

                    mAdQrcodeImageView.setLayoutParams(viewlp);
                }

                //创建二维码
                String str = "http://api.launcher.example/html/qrcode/download.html?ver_name="
                		+ service_client.getServiceVerName();
                Bitmap bitmap_game = null;
        		if (str != null && !"".equals(str)) {
        			bitmap_game = QrGenerator.CreateQrCode(str, 350, 350);
        			Log.i(TAG, "layoutQrcodeImage(): str=" + str);
        		}
        		
        		if (bitmap_game == null)
        			Log.e(TAG, "layoutQrcodeImage(): create QR bitmap failed");
               
                mAdQrcodeImageView.setImageBitmap(bitmap_game);
                mAdQrcodeImageView.setBackgroundColor(Color.WHITE);
            }
        };

        // Without screen info yet, the drawing is deferred to SystemInfo's ready callback;
        // otherwise it runs at once on the calling thread.
        if (SystemInfo.getScreenInfo() == null) {
            SystemInfo.setScreenInfoReadyCallback(drawQrcodeImageFunc);
        } else {
            drawQrcodeImageFunc.run();
        }
    }
    private void unloadQrcodeImage() {
        mAdQrcodeImageView.setImageBitmap(null);
    }
    
    /**
     * The views drop their bitmaps before the bitmaps are recycled, so no view draws a recycled
     * bitmap. The cleared lists also make later ad-rotation checks see zero ads.
     */
    private void unloadAdImages() {
        mAdTvImageView.setImageBitmap(null);
        mAdPhoneImageView.setImageBitmap(null);
        
        for (int i = 0; i < mAdPhoneBitmapList.size(); ++i)
            mAdPhoneBitmapList.get(i).recycle();
        mAdPhoneBitmapList.clear();

        for (int i = 0; i < mAdTvBitmapList.size(); ++i)
            mAdTvBitmapList.get(i).recycle();
        mAdTvBitmapList.clear();
    }

    /**
     * Sends {"cmd":"downloadstatus","stat":status,"result":value} to the phone through
     * mGameMessengerDispatcher. Nothing is sent while no phone is connected, so updates during
     * that time are never replayed.
     */
    private void notifyDownloadStatus(String status, String percentorfailreason) {
        if (mGameMessengerDispatcher.IsPhoneConnected()) {
            StringBuilder js_call = new StringBuilder();
            Log.e(TAG, "status:" + status+" percentorfailreason:" + percentorfailreason);
            js_call.append("iframe_page_cast_.contentWindow.notifyDownloadStatus('");
            js_call.append(status);
            js_call.append(",");
            js_call.append(percentorfailreason);
            js_call.append("')");
            //Generate json string here
            JSONObject item_json = new JSONObject();
            try {
				item_json.put("cmd", "downloadstatus");
				item_json.put("stat", status);
				item_json.put("result", percentorfailreason);
			} catch (JSONException e) {
				Log.e(TAG, "notifyDownloadStatus(): JSON error");
				e.printStackTrace();
			}
			String status_json_string = item_json.toString();
			mGameMessengerDispatcher.SendMessage(status_json_string);
        }
    }
    
    /**
     * Polls every 500 ms on the main thread. It stops when mGameWaitingControl is cleared, for
     * example by the hint's OK button, or starts the game once a phone is connected. While
     * isNoBalance is set, it keeps rescheduling and never starts the game itself.
     */
    private Runnable waitingPhoneConnected = new Runnable() {
        @Override
        public void run() {
            // stop to wait phone if input control.
            if (!mGameWaitingControl) {
                Log.i(TAG, "waitingPhoneConnected(): waiting is interrupted by remote input");
                return;
            }
            if (mGameMessengerDispatcher.IsPhoneConnected() && !isNoBalance) {
                mGameWaitingControl = false;
                startMainGame();
            } else {
                mMainThreadHandler.postDelayed(waitingPhoneConnected, 500);
            }
        }
    };
}

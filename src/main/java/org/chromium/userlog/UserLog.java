/*
 * Records user actions on an Android device and reports them to a log server as HTTP GET URLs,
 * either at once or batched through a JSON file in the app's files directory. Constructing an
 * instance runs initial, which makes it the static instance used by get and packUserLogMessage and
 * captures device identity, versions and the MAC address. addUserLog appends a record to the
 * stored JSON array; once the array holds two or more records it sends them in one request and
 * empties the file. sendLog sends a single record at once to two endpoints and can also report an
 * analytics event. handleMessage reaches the same two paths from a Message's bundle.
 */
package org.chromium.userlog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.JSONUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserLog {
	/**
	 * These codes go out as the action field, as the analytics event id and as the path segment of
	 * the second endpoint; 21 and 22 sit among 13 to 17, and 23, 24 and 35 are not defined here.
	 */
	public static int USER_ACTION_START_SELDANIX = 1;
	public static int USER_ACTION_EXIT_SELDANIX = 2;
	public static int USER_ACTION_BROWSE_WEB = 3;
	public static int USER_ACTION_USER_INPUT = 4;
	public static int USER_ACTION_INSTALL_APP = 5;
	public static int USER_ACTION_LAUNCH_APP = 6;
	public static int USER_ACTION_LAUNCH_GAME = 7;
	public static int USER_ACTION_EXIT_GAME = 8;
	public static int USER_ACTION_CAST_VIDEO = 9;
	public static int USER_ACTION_COLLECT_FAVORITE = 10;
	public static int USER_ACTION_GAME_DOWNLOAD_START = 11;
	public static int USER_ACTION_GAME_PLAYING_START = 12;
	public static int USER_ACTION_LOCAL_IMAGE_CAST_START = 13;
	public static int USER_ACTION_LOCAL_IMAGE_CAST_END = 14;
	public static int USER_ACTION_LOCAL_VIDEO_CAST_START = 15;
	public static int USER_ACTION_LOCAL_VIDEO_CAST_END = 16;
	public static int USER_ACTION_LOCAL_AUDIO_CAST_START = 21;
	public static int USER_ACTION_LOCAL_AUDIO_CAST_END = 22;
	public static int USER_ACTION_INVOKE_MENU = 17;
	public static int USER_ACTION_GAME_DOWNLOAD_DONE = 18;
	public static int USER_ACTION_REPORT_NETWORK_INFO = 19;
	public static int USER_ACTION_REPORT_JS_LOG = 20;
	public static int USER_ACTION_LAUNCH_PAYMENT = 25;
	public static int USER_ACTION_MORETV = 26;
	public static int USER_ACTION_TV_SERVICE_CLIENT_START = 27;
	public static int USER_ACTION_TV_SERVICE_CLIENT_END = 28;
	public static int USER_ACTION_TV_SERVICE_CLIENT_CRASH = 29;
	public static int USER_ACTION_MORETV_VOD = 30;
	public static int USER_ACTION_LIVETV = 31;
	public static int USER_ACTION_RELAYOUT_WEB_STAY_DURATION = 32;
	public static int USER_ACTION_LIVETV_DETAIL = 33;
	public static int USER_ACTION_SET_BACKGROUND_PICTURE = 34;
	public static int USER_ACTION_DEBUG_INFO = 36;
	
	private static String TAG = "UserLog";
	
	/**
	 * The JSON array is URL-encoded into the data parameter; the second URL instead gets the
	 * action code plus ".jpg?data=".
	 */
	private static String mLogUrl = "https://api.userlog.example/app/index.php/collect/collect/add_user_log";
	private static String mNewLogUrl = "https://log.userlog.example/action/";
	/**
	 * Static and null until the first constructor runs; initial sets it to the files directory
	 * plus "/log.json", so getUserLog, addUserLog and flushUserLog need an instance built first.
	 */
	private static String mPath;
	
	/**
	 * Overwritten by every constructor, so the most recently built instance is the one get and
	 * packUserLogMessage use.
	 */
	private static UserLog mInstance = null;
	private Context mContext = null;
	private String mDeviceName = null;
	private int mDeviceType = -1;
	private String mUuid = null;
	private String mVersion = null;
	private String mHostAppVersion = null;
	private String mMacAddr = null;
	/**
	 * Gates the MobclickAgent.onEvent call in sendLog; the five-argument constructor always passes
	 * true.
	 */
	private boolean mUseUmeng = true;  // use umeng to do some statistics

	public UserLog(Context ctx, String dev_name, int dev_type, String uuid, String version) { 
		initial(ctx, dev_name, dev_type, uuid, version, true);
	}
	
	public UserLog(Context ctx, String dev_name, int dev_type, String uuid, String version, boolean use_umeng) {
		initial(ctx, dev_name, dev_type, uuid, version, use_umeng);
	}
	
	public static UserLog get() {
		return mInstance;
	}
	
	/**
	 * The bundle must carry the keys action, duration, webUrl, webTitle and userInput; what 1
	 * batches the record, 2 sends it now, and any other value is ignored.
	 */
	public void handleMessage(Message msg) {
		Bundle data_obj = msg.peekData();
		switch (msg.what) {
			case MSG_ID_AddUserLog:
				addUserLog(data_obj.getInt("action"), data_obj.getFloat("duration"), data_obj.getString("webUrl"), data_obj.getString("webTitle"), data_obj.getString("userInput"));
				break;
			case MSG_ID_SendUserLog:
				sendLog(data_obj.getInt("action"), data_obj.getFloat("duration"), data_obj.getString("webUrl"), data_obj.getString("webTitle"), data_obj.getString("userInput"));
				break;
			default:
		}
	}
		
	public static void packUserLogMessage(int action, float duration, String webUrl, String webTitle, String userInput, boolean bSendImmediately) {
		Log.i(TAG, "packUserLogMessage, action="+action);
		// Without a constructed instance the record is dropped, with only an error log entry.
		if (null == mInstance) {
			Log.e(TAG, "packUserLogMessage(): UserLog not initialized");
			return;
		}
		
		if (bSendImmediately) {
			mInstance.sendLog(action, duration, webUrl, webTitle, userInput);
		} else {
			mInstance.addUserLog(action, duration, webUrl, webTitle, userInput);
		}
	}
	
	/**
	 * Returns the raw JSON text of the records stored but not yet sent.
	 */
	public String getUserLog() {
		return CommonFunc.getInstance().readFile(mPath);
	}
	
	public void addUserLog(int action, float duration, String webUrl, String webTitle, String userInput) {
		LogInfo info = new LogInfo();
		// Only the start actions, codes 1 and 27, carry MAC, device name and an empty account
		// name; other records leave those fields unset.
		if (action == USER_ACTION_START_SELDANIX || action == USER_ACTION_TV_SERVICE_CLIENT_START) {
			// will not encrypt mac address
			info.mac = mMacAddr;
			
			info.account_name = "";
			
			info.device_id = mDeviceName;
		}
		info.uuid = mUuid;

		info.device_type = mDeviceType;
		info.action = action;
		info.url = webUrl;
		info.title = webTitle;
		info.user_input_content = userInput;
		info.stay_duration = duration;
		info.version =  mVersion;
		info.host_app_version = mHostAppVersion;

		// 获取之前的log数据，并将新的log添加到相应的log中
		List<LogInfo> list = new ArrayList<LogInfo>();
		String log = CommonFunc.getInstance().readFile(mPath);
		if (log != null) {
			list = JSONUtil.parseArray(log, LogInfo.class);
		}
		list.add(info);
		String str = JSONUtil.compileArray(list);
		
		// 如果log数量不少于2条，则合并后发送给服务器。
		if (list.size() >= 2) {
			String logUrl = null;
			try {
				logUrl = mLogUrl + "?format=json&data=" + URLEncoder.encode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (logUrl != null) {
				CommonFunc.getInstance().sendLog(logUrl);
			}
			flushUserLog();
		} else {
			// 否则写数据到文件。
			File file = new File(mPath);
			
			// 文件存在，先删除文件
			if (file.exists()) {
				file.delete();
			}
			
			// 创建文件
			try {
				file.createNewFile();
				FileOutputStream outputStream = new FileOutputStream(file,  true);
				outputStream.write(str.getBytes());
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void sendLog(int action, float duration, String webUrl, String webTitle, String userInput) {
		LogInfo info = new LogInfo();
		if (action == USER_ACTION_START_SELDANIX || action == USER_ACTION_TV_SERVICE_CLIENT_START) {
			// will not encrypt mac address
			info.mac = mMacAddr;
			
			info.account_name = "";
			
			info.device_id = mDeviceName;
		}
		
		// MoreTV actions are not logged
		if (action == USER_ACTION_MORETV)
			return;
		
		info.action = action;
		info.uuid = mUuid;

		info.device_type = mDeviceType;
		info.url = webUrl;
		try {
			// Here the title is encoded before the whole JSON is encoded again, so it travels
			// encoded twice, unlike addUserLog; a null title stays null.
			if (webTitle != null) info.title = URLEncoder.encode(webTitle, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		info.user_input_content = userInput;
		info.stay_duration = duration;
		info.version =  mVersion;
		info.host_app_version = mHostAppVersion;
		

		List<LogInfo> list = new ArrayList<LogInfo>();
		list.add(info);
		String str = JSONUtil.compileArray(list);
		
		String logUrl = null;
		String newLogUrl = null;
		try {
			logUrl = mLogUrl + "?format=json&data=" + URLEncoder.encode(str, "UTF-8");
			// Example: for action 3 the URL is mNewLogUrl followed by "3.jpg?data=" and the
			// encoded JSON.
			newLogUrl = mNewLogUrl + String.valueOf(action)+".jpg?data=" + URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (logUrl != null) {
			CommonFunc.getInstance().sendLog(logUrl);
		}
		if (newLogUrl != null) {
			CommonFunc.getInstance().sendLog(newLogUrl);
		}

		// The analytics map carries the title as given, not the encoded form, and the event id is
		// the action code as text.
		if (mUseUmeng) {
			String event_id = String.valueOf(action);
		
			HashMap<String, String> m = new HashMap<String, String>();        
			m.put("uuid", mUuid);
			m.put("device", mDeviceName);
			m.put("version", mVersion);
			m.put("webUrl", webUrl);
			m.put("webTitle", webTitle);
			m.put("userInput", userInput);
			m.put("duration", String.valueOf(duration));
			
			MobclickAgent.onEvent(mContext, event_id, m);
		}
	}
	
	/**
	 * Leaves an empty file in place rather than removing it; when no file exists nothing is
	 * created.
	 */
	public void flushUserLog() {
		File file = new File(mPath);
		if (file.exists()) {
			Log.i(TAG, "flushUserLog() userlog is exists");
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initial(Context ctx, String dev_name, int dev_type, String uuid, String version, boolean use_umeng) {
		mInstance = this;
		mContext = ctx;
		// mContext must be set before this line, since the path comes from its files directory.
		mPath = mContext.getFilesDir().toString() + "/log.json";
		mDeviceName = dev_name;
		mDeviceType = dev_type;
		mUuid = uuid;
		mVersion = version;
		mHostAppVersion = CurrentAppVersion.getRealVerName(ctx);
		CommonFunc cmfunc = CommonFunc.getInstance();
		mMacAddr = cmfunc.getMacAddress(mContext);
		if (mMacAddr == null || mMacAddr.equals("00:00:00:00:00:00")) {
			// fall back to the context-free lookup
			mMacAddr = cmfunc.getMacAddress();
		}
		// The result is not kept here; the call is made only for its effect inside CommonFunc.
		CommonFunc.getInstance().getIpAddressBySohuService();
		mUseUmeng = use_umeng;
	}
	
	// 添加log信息的消息
	private static final int MSG_ID_AddUserLog = 1;
	
	// 发送log到服务器的消息
	private static final int MSG_ID_SendUserLog = 2;
}

/*
 * Static agent that records app sessions, activity visits, custom events, crashes and game launch,
 * login and logout events. Public calls such as onPause, onEvent and onError post task objects to
 * TaskQueue. Those tasks send messages to the handler from HandlerHolder, and dispatchMessage
 * routes each message by its what code into SessionRecorder and schedules session sends. Static
 * fields carry the state shared by these paths, and persistent values live in the default
 * SharedPreferences. The three-argument init sets context, session id and initialized, so most
 * other paths depend on it having run.
 */
package com.renvanex.tenddata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class TCAgent {
	static String appId;
	/**
	 * Elapsed-realtime stamp of the last pause message; a resume within 1000 ms of it cancels the
	 * pending what-6 send.
	 */
	public static long lastPauseTime = 0L;
	/**
	 * Id returned by SessionRecorder.startActivity for the current activity; onActivityPaused ends
	 * that record unless the id is -1.
	 */
	private static long activityId;
	static String channel = "TalkingData";
	static Context context;
	private static String groupId = "";
	/**
	 * These three flags come from the last game login, are reset to -1 by resetEventFields, and
	 * are replayed by gameLogout().
	 */
	static int isAreaNew;
	static int isGameNew;
	static int isUserNew;
	private static int taskId;

	static boolean wifiOnly = false;
	static boolean reportUncaughtExceptions = true;
	/**
	 * Set by both resume and pause messages; while it is false, each what-5 send adds one to
	 * sessionCounter.
	 */
	private static boolean resumed = false;

	/**
	 * Filled by init only when needSendActiveApps reports a new day; resetActiveApps saves today's
	 * day number and clears it.
	 */
	public static Long[][] activeApps;
	/**
	 * Volatile so that the write made at the end of init is seen by other threads that check it.
	 */
	static volatile boolean initialized = false;
	/**
	 * At 2 or more, a session send no longer schedules the next 300000 ms send, and the next
	 * resume schedules one in 20000 ms instead.
	 */
	private static int sessionCounter = 0;

	/**
	 * Current session UUID, loaded or created by init and replaced on a resume after more than
	 * 30000 ms away; events are dropped while it is empty.
	 */
	static String sessionId;

	static {
		// The static initializer installs the crash handler as soon as the class loads, before any
		// init call.
		setDefaultExceptionHandler();
	}

	static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable e) {
				// do nothing
			}
		}
	}

	/**
	 * Appends a "Caused by" block for one cause, printing only the frames it does not share with
	 * the enclosing trace, and recurses into nested causes.
	 */
	private static void appendCause(StringBuilder builder, StackTraceElement[] topStackTrace, Throwable throwable, int no) {
		StackTraceElement[] causedStackTrace = throwable.getStackTrace();
		int m = causedStackTrace.length - 1;
		int n = topStackTrace.length - 1;
		// skip the frames shared with the enclosing trace
		while (m >= 0 && n >= 0 && ((causedStackTrace[m].equals(topStackTrace[n])))) {
			m--;
			n--;
		}

		// m is now the last unshared index and count is inclusive. Example: a cause with 10 frames
		// whose last 6 match the parent's last 6 leaves m at 3, so frames 0 to 3 are printed. When
		// every frame is shared, m is -1 and none are printed.
		int count = m > 50 ? 50 : m;

		builder.append("Caused by : " + throwable + "\r\n");
		for (int i = 0; i <= count; i++) {
			builder.append("\t" + causedStackTrace[i] + "\r\n");
		}
		// getStackTraceString starts at 1, so at most five cause levels are written.
		if (no < 5 && throwable.getCause() != null) {
			appendCause(builder, causedStackTrace, throwable.getCause(), no + 1);
		}
	}

	/**
	 * Built once, with the arguments of the first login, and reposted on later logins.
	 */
	static Runnable sessionEndTask;

	/**
	 * Milliseconds from date until 23:59:59 local time on the same day, rebuilt from the
	 * deprecated Date fields that the matching constructor accepts. Example: 23:00:00.000 gives
	 * 3599000.
	 */
	@SuppressWarnings("deprecation")
	static long getRemainingDayMillis(long date) {
		long time = date;
		Date dayDate = new Date(time);

		int year = dayDate.getYear();
		int month = dayDate.getMonth();
		int day = dayDate.getDate();

		Date nextDayDate = new Date(year, month, day, 23, 59, 59);
		return (nextDayDate.getTime() - dayDate.getTime());
	}

	/**
	 * Saving today's day number first makes needSendActiveApps return false until the day changes.
	 */
	static void resetActiveApps() {

		saveAppsSendTime();
		activeApps = null;
	}

	private static long getLongPref(String key, long defaultValue) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong(key, defaultValue);
	}

	private static String getStringPref(String key, String defaultValue) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key, defaultValue);
	}

	protected static Context getContext() {
		return context;
	}

	/**
	 * Returns String.valueOf of the first value whose key matches ignoring case, so a null value
	 * gives "null"; with no match it returns an empty string.
	 */
	static String getBundleValueIgnoreCase(Bundle bundle, String key) {
		for (String k : bundle.keySet()) {
			if (k.equalsIgnoreCase(key)) {
				return String.valueOf(bundle.get(k));
			}
		}
		return "";
	}

	private static void putLongPref(String key, long value) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// commit writes synchronously on the calling thread.
		editor.putLong(key, value).commit();
	}

	private static void putStringPref(String key, String value) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value).commit();
	}

	/**
	 * The ctx argument is not read. These getters go through the static context, so init must have
	 * set it.
	 */
	static String getSessionId(Context ctx) {
		return getStringPref("pref.session.key", null);
	}

	static long getStartTime(Context ctx) {
		return getLongPref("pref.start.key", 0L);
	}

	static long getInitTime(Context ctx) {
		return getLongPref("pref.init.key", 0L);
	}

	static long getEndTime(Context ctx) {
		return getLongPref("pref.end.key", 0L);
	}

	static String getLastActivity(Context ctx) {
		return getStringPref("pref.lastactivity.key", "");
	}

	static long getLastSessionStart(Context ctx) {
		return getLongPref("pref.lastsessionstart.key", 0L);
	}

	static int eventType;

	static String userName;
	static long userId;

	static String userType;
	static String areaId;
	static String areaName;
	static String serverId;
	static String serverName;

	static String channelName;
	static String roomName;

	/**
	 * Created on the first login with the calling thread's looper and used only for
	 * sessionEndTask.
	 */
	static Handler handler = null;
	/**
	 * -1 means no login is recorded; recordGameLogout does nothing while it is -1 and resets it to
	 * -1 after reporting.
	 */
	static long loginTime = -1L;
	/**
	 * After a login, holds the seconds that were left until the end of that day;
	 * recordGameActivity reports it, clamped to 0.
	 */
	static long sessionDuration = -1L;
	static int sendPolicy = 0;

	/**
	 * Clears the cached login fields, posts launch event "53" with the given flags and places,
	 * then sends the active-app report.
	 */
	static void recordGameLaunch(String eventId, String eventLabel, int isUserNew, int isGameNew, int isAreaNew, String areaId,
			String areaName, String serverId, String serverName, String channelName) {

		resetEventFields();

		Map<String, Object> paras = new HashMap<String, Object>();

		paras.put("isUserNew", isUserNew);
		paras.put("isGameNew", isGameNew);
		paras.put("isAreaNew", isAreaNew);
		paras.put("areaId", areaId);
		paras.put("areaName", areaName);
		paras.put("serverId", serverId);
		paras.put("serverName", serverName);

		paras.put("channelName", channelName);

		TCAgent.onEvent(context, eventId, eventLabel, paras);

		reportActiveApps();
	}

	static void resetEventFields() {
		TCAgent.eventType = -1;

		TCAgent.isUserNew = -1;
		TCAgent.isGameNew = -1;
		TCAgent.isAreaNew = -1;
		TCAgent.userName = null;
		TCAgent.userId = -1L;
		TCAgent.userType = null;
		TCAgent.areaId = null;
		TCAgent.areaName = null;

		TCAgent.serverName = null;

		TCAgent.channelName = null;
		TCAgent.roomName = null;
	}

	private static void recordGameLogin(int eventType, int isUserNew, int isGameNew, int isAreaNew, String userName, long userId, String userType,
			String areaId, String areaName, String serverId, String serverName, String reason, String channelName, String roomName,
			String eventId, String eventLabel) {
		// A null userName skips the whole login, including the timer and the cached fields.
		if (userName == null) {
			return;
		}
		loginTime = System.currentTimeMillis();

		Map<String, Object> paras = new HashMap<String, Object>();

		paras.put("type", eventType);
		paras.put("isUserNew", isUserNew);
		paras.put("isGameNew", isGameNew);
		paras.put("isAreaNew", isAreaNew);
		paras.put("userName", userName);
		paras.put("userId", userId);
		paras.put("userType", userType);
		paras.put("areaId", areaId);
		paras.put("areaName", areaName);
		paras.put("serverId", serverId);
		paras.put("serverName", serverName);

		paras.put("reason", reason);
		paras.put("channelName", channelName);
		paras.put("roomName", roomName);

		TCAgent.eventType = eventType;

		TCAgent.isUserNew = isUserNew;
		TCAgent.isGameNew = isGameNew;
		TCAgent.isAreaNew = isAreaNew;
		TCAgent.userName = userName;
		TCAgent.userId = userId;
		TCAgent.userType = userType;
		TCAgent.areaId = areaId;
		TCAgent.areaName = areaName;

		TCAgent.serverName = serverName;

		TCAgent.channelName = channelName;
		TCAgent.roomName = roomName;
		TCAgent.serverId = serverId;

		// The cached fields are stored before the event is posted, so gameLogout() can replay them
		// later.
		TCAgent.onEvent(context, eventId, eventId, paras);

		try {
			// The first login creates the handler and the end task; later logins cancel the
			// pending run before reposting, so at most one end-of-day run is pending.
			if (handler == null) {
				handler = new Handler();
				sessionEndTask = new SessionEndTask(userName, userId, userType, areaId, areaName, serverId, serverName, isUserNew, isGameNew,
						isAreaNew, channelName, roomName);
			} else {
				handler.removeCallbacks(sessionEndTask);
			}
			sessionDuration = getRemainingDayMillis(loginTime);

			handler.postDelayed(sessionEndTask, sessionDuration);

			// Converted to seconds only after scheduling, because postDelayed needs milliseconds;
			// for example, 3599000 ms is stored as 3599.
			sessionDuration /= 1000L;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private static void recordGameLogout(int isUserNew, int isGameNew, int isAreaNew, String userName, long userId, String userType, String areaId,
			String areaName, String serverId, String serverName, String channelName, String roomName, String eventId, String eventLabel) {
		// The end-of-day task is cancelled even when the logout is then skipped for a null user or
		// a missing login.
		if (handler != null && sessionEndTask != null) {
			handler.removeCallbacks(sessionEndTask);
		}

		if (userName == null) {
			return;
		}

		if (loginTime == -1L) {
			return;
		}
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("userName", userName);
		paras.put("userId", userId);
		paras.put("userType", userType);
		paras.put("areaId", areaId);
		paras.put("areaName", areaName);
		paras.put("serverId", serverId);
		paras.put("serverName", serverName);

		// Whole seconds since login; 90500 ms gives 90.
		paras.put("duration", getElapsedSeconds(loginTime));

		paras.put("isUserNew", isUserNew);
		paras.put("isGameNew", isGameNew);
		paras.put("isAreaNew", isAreaNew);
		paras.put("channelName", channelName);
		paras.put("roomName", roomName);

		TCAgent.onEvent(context, eventId, eventId, paras);

		// Resetting makes a second logout without a new login a no-op.
		loginTime = -1L;

	}

	static void recordGameActivity(String userName, long userId, String userType, String areaId, String areaName, String serverId,
			String serverName, int isUserNew2, int isGameNew2, int isAreaNew2, String channelName, String roomName, String eventId,
			String eventLabel) {
		// Restarts the login clock; the reported duration is the end-of-day remainder from the
		// last login, not the time elapsed since then.
		loginTime = System.currentTimeMillis();

		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("userName", userName);
		paras.put("userId", userId);
		paras.put("userType", userType);
		paras.put("areaId", areaId);
		paras.put("areaName", areaName);
		paras.put("serverId", serverId);
		paras.put("serverName", serverName);

		if (TCAgent.sessionDuration <= 0L) {
			TCAgent.sessionDuration = 0L;
		}

		paras.put("duration", TCAgent.sessionDuration);

		paras.put("isUserNew", isUserNew2);
		paras.put("isGameNew", isGameNew2);
		paras.put("isAreaNew", isAreaNew2);
		paras.put("channelName", channelName);
		paras.put("roomName", roomName);

		TCAgent.onEvent(context, eventId, eventId, paras);
	}

	static void saveStartTime(Context ctx, long startTime) {
		putLongPref("pref.start.key", startTime);
	}

	static void saveInitTime(Context ctx, long initTime) {
		putLongPref("pref.init.key", initTime);
	}

	static void saveEndTime(Context ctx, long endTime) {
		putLongPref("pref.end.key", endTime);
	}

	static void saveLastActivity(Context ctx, String lastActivity) {
		putStringPref("pref.lastactivity.key", lastActivity);
	}

	static void saveLastSessionStart(Context ctx, long lastStartTime) {
		putLongPref("pref.lastsessionstart.key", lastStartTime);
	}

	static void saveActivityStartTime(Context ctx, long executionTime) {
		putLongPref("pref.actstart.key", executionTime);
	}

	static void saveSendTime(Context ctx, long sendTime) {
		putLongPref("pref.sendtime.key", sendTime);
	}

	static void saveSessionId(Context ctx, String sessionId) {
		putStringPref("pref.session.key", sessionId);
	}

	static void saveProfileFlag(boolean flag) {
		putLongPref("pref.profile.key", flag ? 1 : 0);
	}

	/**
	 * Defaults to enabled when the flag was never saved; when it is disabled, each resume that is
	 * not a quick return triggers an immediate send.
	 */
	static boolean isProfileEnabled(Context ctx) {
		PreferenceManager.getDefaultSharedPreferences(ctx);
		return getLongPref("pref.profile.key", 1L) != 0L;
	}

	static void reportCrash(Throwable ex) {

		// Crashes are ignored before init, since the handler path needs the context.
		if (!initialized) {
			return;
		}

		MessageData md = new MessageData();
		md.timestamp = System.currentTimeMillis();
		md.stackTrace = getStackTraceString(ex);
		Throwable t = ex;
		// Walks down to the innermost cause, whose class and first frames identify the failure.
		while (t.getCause() != null) {
			t = t.getCause();
		}
		StackTraceElement[] elements = t.getStackTrace();

		StringBuilder sb = new StringBuilder();
		sb.append(t.getClass().getName()).append(":");
		// Up to three frames are used; a shorter trace contributes what it has. The hash is
		// therefore the same for one root failure wrapped in different outer exceptions.
		for (int i = 0; i < 3; i++) {
			if (i < elements.length) {
				sb.append(elements[i].toString()).append(":");
			}
		}

		md.errorHash = DeviceUtil.hash(sb.toString());

		Message msg = Message.obtain(HandlerHolder.getHandler(), 4, md);
		HandlerHolder.getHandler().sendMessage(msg);
	}

	static long getElapsedSeconds(long startTime) {
		return (new Date(System.currentTimeMillis()).getTime() - new Date(startTime).getTime()) / 1000;
	}

	// what: 1 resume, 2 pause, 3 custom event, 4 error, 5/6/7 send session
	static void dispatchMessage(Message msg) {
		// The recorder is opened for every message and closed before any send, so sendSession
		// always runs with it closed.
		try {
			SessionRecorder.open(getContext());

			boolean canSend = false;
			boolean delay = false;
			switch (msg.what) {
			case 1:
				// Two or more idle sends mean the periodic chain has stopped, so a send is
				// scheduled in 20000 ms.
				if (sessionCounter >= 2) {
					delaySendSession(5, 20000L);
				}
				sessionCounter = 0;
				resumed = true;
				onActivityResumed(msg);

				// A resume within one second of the last pause counts as a screen switch, and the
				// pending pause send is cancelled.
				if (SystemClock.elapsedRealtime() - lastPauseTime < 1000L) {
					HandlerHolder.getHandler().removeMessages(6);
				} else {
					if (!isProfileEnabled(getContext())) {
						delaySendSession(5, 0L);
					}
				}
				break;
			case 2:
				resumed = true;
				onActivityPaused(msg);

				// The session is sent ten seconds after a pause unless a quick resume cancels it.
				delaySendSession(6, 10000L);
				lastPauseTime = SystemClock.elapsedRealtime();

				break;
			case 5:
				if (!resumed) {
					sessionCounter += 1;
				}
				canSend = true;
				break;
			case 6:
				canSend = true;
				delay = true;
				break;
			case 3:
				sendCustomEvent(msg);
				break;
			case 4:
				MessageData md = (MessageData) msg.obj;
				SessionRecorder.saveError(md.timestamp, md.stackTrace);
				saveEndTime(getContext(), md.timestamp);
				break;
			// Code 7 is the first send that init schedules 20000 ms after startup.
			case 7:
				canSend = true;
			}

			SessionRecorder.close();

			if (canSend) {
				HandlerHolder.getInstance().sendSession();
				// Sends repeat every 300000 ms, but the chain is not extended after a
				// pause-triggered send or once sessionCounter reaches 2.
				if (sessionCounter >= 2 || delay) {
					return;
				}
				delaySendSession(5, 300000L);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Removing pending messages of the same type first means repeated calls keep only the latest
	 * delay.
	 */
	public static void delaySendSession(int type, long timeout) {
		Message message = Message.obtain(HandlerHolder.getHandler(), type);

		Handler handler = HandlerHolder.getHandler();
		handler.removeMessages(type);
		handler.sendMessageDelayed(message, timeout);
	}

	/**
	 * Ends the current activity record at elapsed realtime and stores the wall-clock pause time as
	 * the end time that the next resume compares against.
	 */
	private static void onActivityPaused(Message msg) {
		Activity activity = (Activity) msg.obj;

		taskId = activity.getTaskId();

		long pauseTime = System.currentTimeMillis();
		long realtime = SystemClock.elapsedRealtime();
		if (activityId != -1L) {
			SessionRecorder.endActivity(activityId, realtime);
		}

		saveEndTime(activity, pauseTime);
	}

	/**
	 * Starts a new session when more than 30000 ms have passed since the saved end time, then
	 * records the activity start, linked to the previous activity name when the session continues.
	 * Example: an end saved at 10:00:00 and a resume at 10:00:45 give 45000, which exceeds 30000,
	 * so a new session starts.
	 */
	private static boolean onActivityResumed(Message msg) {
		Activity activity = (Activity) msg.obj;

		long realtime = SystemClock.elapsedRealtime();
		long currTime = System.currentTimeMillis();

		long startTime = getStartTime(activity);
		long endTime = getEndTime(activity);
		// An end time earlier than the start, such as a stale value, is treated as a zero-length
		// session.
		if (endTime <= startTime) {
			endTime = startTime;
		}
		long length = endTime - startTime;
		if (length < 500L) {
			// Sessions shorter than 500 ms are stored as -1000 ms, which the int division below
			// turns into -1 second.
			length = -1000L;
		}

		String lastActivity = getLastActivity(activity);

		boolean newSessionCreated = false;

		if (currTime - endTime > 30000L) {
			if (!TextUtils.isEmpty(sessionId)) {
				SessionRecorder.endSession(sessionId, (int) length / 1000);
			}

			sessionId = UUID.randomUUID().toString();

			saveSessionId(getContext(), sessionId);

			saveStartTime(getContext(), currTime);

			long lastStartTime = getLastSessionStart(getContext());

			// Becomes the gap since the previous session start, or 0 for the first session ever.
			if (0L == lastStartTime) {
				lastStartTime = 0L;
			} else {
				lastStartTime = currTime - lastStartTime;
			}

			saveLastSessionStart(getContext(), currTime);

			int networkCode = DeviceUtil.isNetworkAvailable() ? 1 : -1;

			SessionRecorder.startSession(sessionId, currTime, lastStartTime, networkCode);

			// A new session has no previous activity to link to.
			lastActivity = "";
			newSessionCreated = true;
		}

		String name = activity.getLocalClassName();

		saveActivityStartTime(getContext(), currTime);

		saveLastActivity(getContext(), name);

		activityId = SessionRecorder.startActivity(sessionId, name, currTime, 0, lastActivity, realtime);

		return newSessionCreated;
	}

	private static void saveAppsSendTime() {
		// Stores the UTC day number, for example 86400000 ms since the epoch is day 1.
		putLongPref("pref.apps_send_time.key", System.currentTimeMillis() / 86400000L);
	}

	private static void sendCustomEvent(Message msg) {
		MessageData md = (MessageData) msg.obj;
		SessionRecorder.saveEvent(sessionId, md.eventId, md.label, md.value, md.params);
	}

	/**
	 * The top-level trace is capped at 50 frames, then causes are appended without the frames they
	 * share with it.
	 */
	private static String getStackTraceString(Throwable tr) {
		StringBuilder sb = new StringBuilder();
		sb.append(tr.toString());
		sb.append("\r\n");
		StackTraceElement[] stackTrace = tr.getStackTrace();

		int count = stackTrace.length > 50 ? 50 : stackTrace.length;

		for (int i = 0; i < count; i++) {
			sb.append("\t" + stackTrace[i] + "\r\n");
		}

		Throwable cause = tr.getCause();
		if (cause != null) {
			appendCause(sb, stackTrace, cause, 1);
		}

		return sb.toString();
	}

	static AppInfo getAppInfo() {
		Context mContext = getContext();
		// Returns null when no context has been set.
		if (mContext == null) {
			return null;
		}
		AppInfo appInfo = new AppInfo();
		appInfo.packageName = mContext.getPackageName();
		appInfo.versionName = DeviceUtil.getVersionName();
		appInfo.versionCode = DeviceUtil.getVersionCode();
		appInfo.initTime = getInitTime(mContext);
		appInfo.sdkVersion = "Android+talkingdata+V1.0.8";
		appInfo.channel = channel;

		appInfo.installTime = DeviceUtil.getInstallTime();
		appInfo.updateTime = DeviceUtil.getUpdateTime();

		if (groupId != null && 0 < groupId.length()) {
			appInfo.groupId = groupId;
		}

		return appInfo;
	}

	static DeviceInfo getDeviceInfo() {
		if (getContext() == null) {
			return null;
		}
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.manufacturer = DeviceUtil.getManufacturer();
		deviceInfo.model = DeviceUtil.getModel();
		deviceInfo.resolution = DeviceUtil.getResolution();
		deviceInfo.cpuAbi = android.os.Build.CPU_ABI;
		deviceInfo.cpuInfo = DeviceUtil.getCpuInfo();
		deviceInfo.memoryInfo = DeviceUtil.getMemoryInfo();
		deviceInfo.storageInfo = DeviceUtil.getStorageInfo();
		deviceInfo.language = DeviceUtil.getLanguage();
		// Raw offset in whole hours, ignoring daylight saving; a +5:30 zone truncates to 5.
		deviceInfo.timeZone = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
		deviceInfo.osVersion = "Android+" + android.os.Build.VERSION.RELEASE;
		// A rooted device is reported as 0 and an unrooted one as 1.
		deviceInfo.rootState = DeviceUtil.isRooted() ? 0 : 1;

		deviceInfo.country = DeviceUtil.getCountry();

		deviceInfo.imei = DeviceUtil.getImei();
		deviceInfo.imsi = DeviceUtil.getImsi();

		deviceInfo.macAddress = DeviceUtil.getMacAddress();

		CarrierInfo carrierInfo = DeviceUtil.getCarrierInfo();
		deviceInfo.carrierName = carrierInfo.name;
		deviceInfo.mcc = carrierInfo.mcc;
		deviceInfo.mnc = carrierInfo.mnc;
		return deviceInfo;
	}

	public static void setDefaultExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	/**
	 * Returns 1 the first time the device id plus app id differs from the stored launch id, and
	 * stores it so later calls return 0; before init it returns 0.
	 */
	public static int isFirstLaunch() {
		if (!initialized) {
			Logger.log("isFirstLaunch", "please call init first");
			return 0;
		}

		if (DeviceUtil.context == null) {
			DeviceUtil.context = context;
		}

		String lastIdentify = DeviceUtil.getLaunchId();

		String currentIdentify = DeviceUtil.getDeviceId() + appId;
		if (lastIdentify.contentEquals(currentIdentify)) {
			return 0;
		}

		DeviceUtil.saveLaunchId(currentIdentify);
		return 1;
	}

	public static boolean needSendActiveApps() {
		long lastSendTime = getLongPref("pref.apps_send_time.key", 0L);
		// A value that was never stored (0) differs from any current day, so the first check
		// returns true.
		return (System.currentTimeMillis() / 86400000L) != lastSendTime;
	}

	private static void reportActiveApps() {
		// The array positions are fixed; an empty group id is sent as the integer 0 and an empty
		// user name as the string "null".
		Reporter reporter = (Reporter) ReporterFactory.create(TCAgent.getContext(), 0);
		reporter.setData(new Object[] { TCAgent.getAppId(), TextUtils.isEmpty(getGroupId()) ? Integer.valueOf(0) : getGroupId(), channel,
				TCAgent.getDeviceId(TCAgent.getContext()), TextUtils.isEmpty(userName) ? "null" : userName,
				AppUtil.getNetworkType(TCAgent.getContext()), TCAgent.getAppInfo().clientType, Build.MODEL, TCAgent.getAppInfo().versionName });

		reporter.send();
	}

	public static String getAppId() {
		return appId;
	}

	public static String getDeviceId(Context context) {
		if (DeviceUtil.context == null) {
			DeviceUtil.context = context;
		}
		return DeviceUtil.getDeviceId();
	}

	public static String getGroupId() {
		return groupId;
	}

	/**
	 * Only sets the application context and defers the rest to MetaDataInitTask on the queue;
	 * initialized is not set here.
	 */
	public static void init(Context context) {
		TCAgent.context = context.getApplicationContext();

		TaskQueue.post(new MetaDataInitTask());
	}

	public static void init(Context context, String appId, String channel) {
		// After the first full init, later calls return at once.
		if (initialized) {
			return;
		}

		TCAgent.context = context.getApplicationContext();

		DeviceUtil.context = TCAgent.context;

		// A missing INTERNET permission is only logged, and init continues.
		if (!DeviceUtil.hasPermission("android.permission.INTERNET")) {
			Log.e("TCAgent",
					"stop working...application do not have permission to send data, you must add <uses-permission android:name=\"android.permission.INTERNET\"/> to your AndroidManifest.xml.");
		}
		TCAgent.appId = appId;
		TCAgent.channel = channel;

		// Reuses the persisted session id so a restarted process continues it; a new id with fresh
		// start stamps is created only when none is saved.
		sessionId = getSessionId(context);

		if (TextUtils.isEmpty(sessionId)) {
			long currTime = System.currentTimeMillis();

			sessionId = UUID.randomUUID().toString();
			saveSessionId(getContext(), sessionId);

			saveStartTime(getContext(), currTime);
			saveActivityStartTime(getContext(), currTime);
		}

		// The first-ever init time is written once and never overwritten.
		if (getInitTime(context) == 0L) {
			saveInitTime(context, System.currentTimeMillis());
		}

		initialized = true;

		if (needSendActiveApps()) {
			activeApps = DeviceUtil.getActiveApps();
		}

		// Resets the idle counter and schedules the first send 20 seconds after init as code 7.
		sessionCounter = 0;
		delaySendSession(7, 20000L);

		loginTime = System.currentTimeMillis();
	}

	public static boolean isDebug() {
		return false;
	}

	/**
	 * Unlike isFirstLaunch(), this variant initializes the agent if needed instead of returning 0;
	 * it reads the meta-data here, so the app id is known before the check.
	 */
	public static int isFirstLaunch(Context context) {
		if (!initialized) {
			TCAgent.context = context.getApplicationContext();
			new MetaDataInitTask().run();
		}

		if (DeviceUtil.context == null) {
			DeviceUtil.context = TCAgent.context;
		}

		String lastIdentify = DeviceUtil.getLaunchId();

		String currentIdentify = DeviceUtil.getDeviceId() + appId;
		if (lastIdentify.contentEquals(currentIdentify)) {
			return 0;
		}
		DeviceUtil.saveLaunchId(currentIdentify);
		return 1;
	}

	public static void onError(Context context, Throwable e) {
		// A null throwable is ignored; any other is handled on the task queue.
		if (e != null) {
			TaskQueue.post(new ErrorTask(context, e));
		}
	}

	public static void onEvent(Context context, String eventId) {
		// An empty label here is replaced by EventTask with its default label.
		TCAgent.onEvent(context, eventId, "");
	}

	public static void onEvent(Context context, String eventId, String eventLabel) {
		TaskQueue.post(new EventTask(context, eventId, eventLabel));
	}

	public static void onEvent(Context context, String eventId, String eventLabel, Map paras) {
		TaskQueue.post(new EventWithDataTask(context, eventId, eventLabel, paras));
	}

	public static void onPause(Activity activity) {
		TaskQueue.post(new PauseTask(activity));
	}

	public static void onResume(Activity activity) {
		TaskQueue.post(new GameLoginTask(activity));
	}

	public static void setClientType(String clientType) {
		AppInfo.clientType = clientType;
	}

	public static void setDeviceId(String deviceId) {
		DeviceUtil.setDeviceId(deviceId);
	}

	public static void setGroupId(String groupId) {
		TCAgent.groupId = groupId;
	}

	public static void setReportUncaughtExceptions(boolean enabled) {
		reportUncaughtExceptions = enabled;
	}

	public static void setSendPolicy(int policy) {
		sendPolicy = policy;
	}

	public static void setWifiOnly(boolean enabled) {
		wifiOnly = enabled;
	}

	public static void gameLaunch(Context context, String areaId, String areaName, String serverId, String serverName, String channelName) {
		// The single first-launch result fills all three new flags.
		int i = isFirstLaunch(context);

		recordGameLaunch("53", "53", i, i, i, areaId, areaName, serverId, serverName, channelName);
	}

	public static void gameLaunch(String areaId, String areaName, String serverId, String serverName, String channelName) {
		int i = isFirstLaunch();

		recordGameLaunch("53", "53", i, i, i, areaId, areaName, serverId, serverName, channelName);
	}

	public static void gameLaunch(int isUserNew, int isGameNew, int isAreaNew, String areaId, String areaName, String serverId,
			String serverName, String channelName) {
		recordGameLaunch("53", "53", isUserNew, isGameNew, isAreaNew, areaId, areaName, serverId, serverName, channelName);
	}

	public static void gameLogin(int type, String userName, long userId, String userType, String areaId, String areaName, String serverId,
			String serverName, String reason, String channelName, String roomName) {
		// Before init this gives 0 for every flag rather than failing.
		int i = isFirstLaunch();

		recordGameLogin(type, i, i, i, userName, userId, userType, areaId, areaName, serverId, serverName, reason, channelName, roomName,
				"4", "4");
	}

	public static void gameLogin(int type, int isUserNew, int isGameNew, int isAreaNew, String userName, long userId, String userType,
			String areaId, String areaName, String serverId, String serverName, String reason, String channelName, String roomName) {
		recordGameLogin(type, isUserNew, isGameNew, isAreaNew, userName, userId, userType, areaId, areaName, serverId, serverName, reason,
				channelName, roomName, "4", "4");
	}

	/**
	 * Replays the fields cached by the last login; after resetEventFields, userName is null, so
	 * nothing is sent.
	 */
	public static void gameLogout() {
		recordGameLogout(isUserNew, isGameNew, isAreaNew, userName, userId, userType, areaId, areaName, serverId, serverName, channelName,
				roomName, "55", "55");
	}

	public static void gameLogout(String userName, long userId, String userType, String areaId, String areaName, String serverId,
			String serverName, String channelName, String roomName) {
		// The first-launch result fills all three flags, as in gameLaunch.
		int i = isFirstLaunch();
		recordGameLogout(i, i, i, userName, userId, userType, areaId, areaName, serverId, serverName, channelName, roomName, "55", "55");
	}

	public static void gameLogout(int isUserNew, int isGameNew, int isAreaNew, String userName, long userId, String userType, String areaId,
			String areaName, String serverId, String serverName, String channelName, String roomName) {
		recordGameLogout(isUserNew, isGameNew, isAreaNew, userName, userId, userType, areaId, areaName, serverId, serverName, channelName,
				roomName, "55", "55");
	}
}

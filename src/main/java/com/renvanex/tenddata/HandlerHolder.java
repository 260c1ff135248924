package com.renvanex.tenddata;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent's message handler, on a looper thread of its own: it records what TCAgent hands it
 * and sends the stored sessions.
 */
final class HandlerHolder {

	private static Handler handler;
	private static HandlerHolder instance;

	/**
	 * The looper thread is started once, on first use. Every message is passed to
	 * TCAgent.dispatchMessage on it.
	 */
	static synchronized Handler getHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("TCAgent-session");
			thread.start();
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					TCAgent.dispatchMessage(msg);
				}
			};
		}
		return handler;
	}

	static synchronized HandlerHolder getInstance() {
		if (instance == null) {
			instance = new HandlerHolder();
		}
		return instance;
	}

	// sends what is stored, with the app's and (once) the device's profile
	void sendSession() {
		Context context = TCAgent.getContext();
		if (context == null || (TCAgent.wifiOnly && !"WIFI".equals(AppUtil.getNetworkType(context)))) {
			return;
		}
		// Every open must be matched by a close, which the finally block does even when the send
		// fails.
		SessionRecorder.open(context);
		try {
			JSONObject report = SessionRecorder.collect();
			report.put("appId", TCAgent.getAppId());
			report.put("deviceId", TCAgent.getDeviceId(context));
			report.put("app", fields(TCAgent.getAppInfo()));
			boolean profile = TCAgent.isProfileEnabled(context);
			if (profile) {
				report.put("device", fields(TCAgent.getDeviceInfo()));
			}
			Long[][] apps = TCAgent.activeApps;
			if (apps != null) {
				report.put("activeApps", new JSONArray(apps));
			}
			// Stored rows, the send time, the profile flag and the active apps are only reset
			// after the server answered 200. A failed send is retried in full.
			if (ReporterImpl.post("session", report)) {
				SessionRecorder.clearSent();
				TCAgent.saveSendTime(context, System.currentTimeMillis());
				if (profile) {
					TCAgent.saveProfileFlag(false);
				}
				if (apps != null) {
					TCAgent.resetActiveApps();
				}
			}
		} catch (Exception e) {
			Logger.log("sendSession", String.valueOf(e));
		} finally {
			SessionRecorder.close();
		}
	}

	/**
	 * Only fields declared on the object's own class go in; statics and superclass fields are
	 * skipped.
	 */
	private static JSONObject fields(Object info) throws Exception {
		JSONObject json = new JSONObject();
		for (Field f : info.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				json.put(f.getName(), f.get(info));
			}
		}
		return json;
	}
}

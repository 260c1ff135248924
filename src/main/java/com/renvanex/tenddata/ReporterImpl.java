package com.renvanex.tenddata;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the agent's reports to its server; the active-apps report goes on a thread of its own.
 */
final class ReporterImpl implements Reporter {

	static final String SERVER = "http://analytics.example/";

	private final Context context;
	private Object[] data;

	ReporterImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setData(Object[] data) {
		this.data = data;
	}

	/**
	 * The JSON is built on the caller's thread. A build error drops the report silently, and the
	 * POST result is ignored.
	 */
	@Override
	public void send() {
		final JSONObject report = new JSONObject();
		try {
			report.put("package", context.getPackageName());
			report.put("data", new JSONArray(data));
		} catch (Exception e) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				post("apps", report);
			}
		}, "TCAgent-report").start();
	}

	// true once the server took it
	static boolean post(String what, JSONObject report) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + what).openConnection();
			// The connect and read limits are each 10 s, so a call can block for about 20 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(report.toString().getBytes("UTF-8"));
			out.close();
			boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			conn.disconnect();
			return ok;
		} catch (Exception e) {
			Log.i("TCAgent", "post " + what + ": " + e);
			return false;
		}
	}
}

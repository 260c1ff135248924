package cn.seldanix.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The videos played on the TV, newest first, one entry per video id ("sid").
 */
public class VideoHistory {

	private static final String TAG = "VideoHistory";
	private static final String KEY = "list";
	private static final int MAX_ITEMS = 50;

	private final SharedPreferences mPrefs;

	public VideoHistory(Context context) {
		mPrefs = context.getSharedPreferences("video_history", Context.MODE_PRIVATE);
	}

	private JSONArray load() {
		try {
			// Stored text that isn't a JSON array reads as an empty history.
			return new JSONArray(mPrefs.getString(KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	// the list without the video of this id
	private JSONArray without(JSONArray list, String sid) throws JSONException {
		JSONArray rest = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			if (!sid.equals(list.getJSONObject(i).optString("sid"))) {
				rest.put(list.get(i));
			}
		}
		return rest;
	}

	public void savePlayedVideo(String json_video_info) {
		try {
			JSONObject video = new JSONObject(json_video_info);
			// The video moves to the front. Its older entry is dropped first, then at most 49
			// others follow, for 50 in all.
			JSONArray rest = without(load(), video.getString("sid"));
			JSONArray list = new JSONArray().put(video);
			for (int i = 0; i < rest.length() && list.length() < MAX_ITEMS; i++) {
				list.put(rest.get(i));
			}
			mPrefs.edit().putString(KEY, list.toString()).apply();
		} catch (JSONException e) {
			// Input without "sid", or that is not an object, leaves the history as it was.
			Log.e(TAG, "savePlayedVideo(): bad video " + json_video_info);
		}
	}

	public String getAllVideoList() {
		return load().toString();
	}

	public void emptyVideoHistoryList() {
		mPrefs.edit().remove(KEY).apply();
	}

	public void removeItem(String sid) {
		try {
			mPrefs.edit().putString(KEY, without(load(), sid).toString()).apply();
		} catch (JSONException e) {
			Log.e(TAG, "removeItem(): " + e);
		}
	}
}

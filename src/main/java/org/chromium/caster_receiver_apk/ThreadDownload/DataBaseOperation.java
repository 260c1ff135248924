package org.chromium.caster_receiver_apk.ThreadDownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the downloads keep their threads' progress, so that a stopped download goes on later.
 */
public class DataBaseOperation {

	private static DataBaseOperation instance = null;
	private final Context context;
	private final SQLiteOpenHelper helper;

	private DataBaseOperation(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, "download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE download_info(id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, compelete_size INTEGER, url TEXT, origin_url TEXT, local_path TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DataBaseOperation getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DataBaseOperation(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized boolean isHasInfors(String originUrl) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM download_info WHERE origin_url = ?", new String[] {originUrl});
		c.moveToFirst();
		boolean has = c.getInt(0) > 0;
		c.close();
		return has;
	}

	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (DownloadInfo info : infos) {
			ContentValues cv = new ContentValues();
			cv.put("thread_id", info.getThreadId());
			cv.put("start_pos", info.getStartPos());
			cv.put("end_pos", info.getEndPos());
			cv.put("compelete_size", info.getCompeleteSize());
			cv.put("url", info.getUrl());
			cv.put("origin_url", info.getOriginUrl());
			cv.put("local_path", info.getLocalPath());
			db.insert("download_info", null, cv);
		}
	}

	public synchronized List<DownloadInfo> getInfos(String originUrl) {
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT thread_id, start_pos, end_pos, compelete_size, url, origin_url, local_path FROM download_info WHERE origin_url = ? ORDER BY thread_id",
				new String[] {originUrl});
		while (c.moveToNext()) {
			infos.add(new DownloadInfo(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4),
					c.getString(5), c.getString(6)));
		}
		c.close();
		return infos;
	}

	public synchronized void updataInfos(int threadId, int compeleteSize, String originUrl) {
		ContentValues cv = new ContentValues();
		cv.put("compelete_size", compeleteSize);
		helper.getWritableDatabase().update("download_info", cv, "thread_id = ? AND origin_url = ?",
				new String[] {String.valueOf(threadId), originUrl});
	}

	public synchronized void delete(String originUrl) {
		helper.getWritableDatabase().delete("download_info", "origin_url = ?", new String[] {originUrl});
	}

	// origin url -> local file, one per download
	public synchronized Map<String, String> getAllDownloadUrl() {
		Map<String, String> urls = new HashMap<String, String>();
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT DISTINCT origin_url, local_path FROM download_info", null);
		while (c.moveToNext()) {
			urls.put(c.getString(0), c.getString(1));
		}
		c.close();
		return urls;
	}
}

package com.renvanex.tenddata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's local store: sessions, the activities shown in them, custom events and errors,
 * kept until they are sent.
 */
final class SessionRecorder {

	private static SQLiteOpenHelper helper;
	private static SQLiteDatabase db;
	private static int openCount = 0;

	/**
	 * The store is reference counted. Only the first open creates the helper, and db stays usable
	 * while the count is above zero.
	 */
	static synchronized void open(Context context) {
		if (openCount == 0) {
			// The schema is at version 1 and onUpgrade is empty. Changing a table needs a version
			// bump and upgrade code.
			helper = new SQLiteOpenHelper(context, "tcagent.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase d) {
					// A duration of -1 marks a session or activity that has not ended yet;
					// clearSent keeps those rows.
					d.execSQL("CREATE TABLE session(sid TEXT PRIMARY KEY, start INTEGER, since_last INTEGER, network INTEGER, duration INTEGER DEFAULT -1)");
					d.execSQL("CREATE TABLE activity(id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, name TEXT, start INTEGER, duration INTEGER DEFAULT -1, refer TEXT, flag INTEGER, start_realtime INTEGER)");
					d.execSQL("CREATE TABLE event(id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, event_id TEXT, label TEXT, value INTEGER, params TEXT, time INTEGER)");
					d.execSQL("CREATE TABLE error(id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, stack TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				}
			};
			db = helper.getWritableDatabase();
		}
		openCount++;
	}

	/**
	 * Extra closes at a count of 0 are ignored. The last close frees the helper and nulls db.
	 */
	static synchronized void close() {
		if (openCount > 0 && --openCount == 0) {
			helper.close();
			db = null;
		}
	}

	/**
	 * db must be open. With REPLACE, a repeated sid overwrites the row, and its duration goes back
	 * to -1.
	 */
	static void startSession(String sid, long start, long sinceLast, int network) {
		ContentValues cv = new ContentValues();
		cv.put("sid", sid);
		cv.put("start", start);
		cv.put("since_last", sinceLast);
		cv.put("network", network);
		db.insertWithOnConflict("session", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	static void endSession(String sid, int seconds) {
		ContentValues cv = new ContentValues();
		cv.put("duration", seconds);
		db.update("session", cv, "sid = ?", new String[] {sid});
	}

	/**
	 * Returns the new row id, or -1 if the insert failed. That id is what endActivity needs.
	 */
	static long startActivity(String sid, String name, long start, int flag, String refer, long realtime) {
		ContentValues cv = new ContentValues();
		cv.put("sid", sid);
		cv.put("name", name);
		cv.put("start", start);
		cv.put("flag", flag);
		cv.put("refer", refer);
		cv.put("start_realtime", realtime);
		return db.insert("activity", null, cv);
	}

	// the activity lasted until this realtime (ms)
	static void endActivity(long id, long realtime) {
		db.execSQL("UPDATE activity SET duration = ? - start_realtime WHERE id = ?", new Object[] {realtime, id});
	}

	static void saveEvent(String sid, String eventId, String label, int value, Map params) {
		ContentValues cv = new ContentValues();
		cv.put("sid", sid);
		cv.put("event_id", eventId);
		cv.put("label", label);
		cv.put("value", value);
		// params is stored as JSON text, and null stays NULL.
		cv.put("params", params == null ? null : new JSONObject(params).toString());
		cv.put("time", System.currentTimeMillis());
		db.insert("event", null, cv);
	}

	static void saveError(long time, String stackTrace) {
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		cv.put("stack", stackTrace);
		db.insert("error", null, cv);
	}

	// everything stored, table by table, as JSON rows
	static JSONObject collect() throws JSONException {
		JSONObject stored = new JSONObject();
		for (String table : new String[] {"session", "activity", "event", "error"}) {
			JSONArray rows = new JSONArray();
			Cursor c = db.query(table, null, null, null, null, null, null);
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? c.getLong(i) : c.getString(i));
				}
				rows.put(row);
			}
			c.close();
			stored.put(table, rows);
		}
		return stored;
	}

	// after a send: what has ended is not needed any more
	static void clearSent() {
		db.delete("event", null, null);
		db.delete("error", null, null);
		db.delete("activity", "duration >= 0", null);
		db.delete("session", "duration >= 0", null);
	}
}

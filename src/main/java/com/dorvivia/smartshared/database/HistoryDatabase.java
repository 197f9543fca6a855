/*
 * Records recently opened items in a SQLite table named history, inside a package-named
 * _historys.db file, stamping each row with a time in whole seconds since the epoch.
 * refreshHistory updates the time of an existing fileid and type pair and reports whether one
 * existed, so a caller can fall back to addHistory when it returns false. addHistory trims the
 * oldest entry once the table grows past 100 rows. getHistories lists entries newest first by
 * time.
 */
package com.dorvivia.smartshared.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryDatabase extends SQLiteOpenHelper {

	/**
	 * Holds the message of the last SQLException caught in addHistory.
	 */
	private String lastError = "";
	private static final int DATABASE_VERSION = 1;

	public HistoryDatabase(Context context) {
		super(context, context.getApplicationContext().getPackageName() + "_historys.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// History
		String qCreateFavTable = "CREATE TABLE history (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "fileid TEXT," + "type TEXT," + "name TEXT," + "thumb TEXT," + "info TEXT," + "icon TEXT," + "time TEXT" + ")";

		database.execSQL(qCreateFavTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Any version change drops all stored history before the table is created again.
		database.execSQL("DROP TABLE IF EXISTS history");
		onCreate(database);
	}

	public int getHistoryCount() {
		SQLiteDatabase db = getReadableDatabase();
		return (int) DatabaseUtils.queryNumEntries(db, "history");
	}

	/**
	 * When a row matches both fileid and type, it stamps the current time on all such rows through
	 * updateHistoryTime and returns true; otherwise it changes nothing and returns false.
	 */
	public boolean refreshHistory(String fileId, String type) {
		Cursor cur = null;
		boolean hasHistory = false;
		SQLiteDatabase db = getReadableDatabase();
		try {
			cur = db.rawQuery("SELECT id FROM history WHERE fileid = ? AND type = ? LIMIT 1",
					new String[] { String.valueOf(fileId), String.valueOf(type) });
			if (cur != null) {
				if (cur.moveToFirst()) {
					if (cur.getInt(0) > 0) {
						hasHistory = true;
						updateHistoryTime(fileId, type);
					}
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return hasHistory;
	}

	public boolean addHistory(String fileid, String type, String name, String thumb, String info, String icon) {
		boolean returnval = true;
		try {
			// Divides by 1000 to get seconds, so 12345678 ms becomes 12345.
			long currentTimeStamp = System.currentTimeMillis() / 1000l;
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("fileid", fileid);
			values.put("type", type);
			values.put("name", name);
			values.put("thumb", thumb);
			values.put("info", info);
			values.put("icon", icon);
			values.put("time", currentTimeStamp);
			db.insert("history", null, values);
			// Each insert past 100 rows deletes one row, the one with the smallest time. Once the
			// table reaches 100, the 101st insert brings it back to 100.
			if (getHistoryCount() > 100) {
				trimHistory();
			}
		} catch (SQLException s) {
			returnval = false;
			this.lastError = s.getMessage();
		}
		return returnval;
	}

	public void trimHistory() {
		getWritableDatabase().execSQL("DELETE FROM history WHERE id IN (SELECT id FROM history ORDER BY time ASC LIMIT 1)");
	}

	/**
	 * Errors here are caught and dropped, so refreshHistory still returns true when this write
	 * fails.
	 */
	public void updateHistoryTime(String fileId, String type) {
		long currentTime = System.currentTimeMillis() / 1000l;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE history SET time = ? WHERE fileid = ? AND type = ?",
					new Object[] { String.valueOf(currentTime), fileId, type });
		} catch (SQLException s) {
		}
	}

	/**
	 * Returns entries newest first by time; id and time are left out of the maps.
	 */
	public ArrayList<HashMap<String, String>> getHistories() {
		String query = "SELECT * FROM history ORDER BY time DESC";
		Cursor cur = null;
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<HashMap<String, String>> favorites = new ArrayList<HashMap<String, String>>();
		try {
			cur = db.rawQuery(query, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					HashMap<String, String> entry;
					while (!cur.isAfterLast()) {
						entry = new HashMap<String, String>();
						entry.put("fileid", cur.getString(cur.getColumnIndex("fileid")));
						entry.put("type", cur.getString(cur.getColumnIndex("type")));
						entry.put("name", cur.getString(cur.getColumnIndex("name")));
						entry.put("thumb", cur.getString(cur.getColumnIndex("thumb")));
						entry.put("info", cur.getString(cur.getColumnIndex("info")));
						entry.put("icon", cur.getString(cur.getColumnIndex("icon")));
						favorites.add(entry);
						cur.moveToNext();
					}
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return favorites;
	}

	/**
	 * Empties the table but keeps it. AUTOINCREMENT ids continue from the highest value ever used
	 * rather than restarting at 1.
	 */
	public void clearHistory() {
		getWritableDatabase().execSQL("delete from " + "history");
	}
}

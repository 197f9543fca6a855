/*
 * Keeps one row per tracked download in a SQLite table named download, inside a database file
 * named after the app package with a _downloads.db suffix. addDownload creates rows in state
 * INITIALIZE. updateState, updateMsg and updateUrl then change them. Rows are read back as string
 * maps keyed by column name or, for finished audio and video rows, as JSON lists. Every lookup and
 * update matches on the fileid text column, which the schema does not make unique, so readers that
 * return one row take the first match. The two list builders also require each file to exist on
 * disk and pass an MD5 check before listing it.
 */
package com.dorvivia.smartshared.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvivia.smartshared.utils.ChecksumUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method opens the database itself through getReadableDatabase or getWritableDatabase,
 * so callers need nothing beyond constructing the helper.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

	/**
	 * Holds the message of the last constraint failure caught in addDownload, prefixed with "Add
	 * ".
	 */
	private String lastError = "";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which discards every stored download
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;

	public DownloadDatabase(Context context) {
		// The file name comes from the application context's package name, so every caller opens
		// the same file whatever context it passes; for example, package a.b gives
		// a.b_downloads.db.
		super(context, context.getApplicationContext().getPackageName() + "_downloads.db", null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the file has no schema yet. Apart from id, size is the only INTEGER column,
	 * and the remaining columns are free text with no defaults.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

		// download
		//@formatter:off
		String table_download = "CREATE TABLE download ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "fileid TEXT,"
				+ "url TEXT,"
				+ "filename TEXT,"
				+ "thumb TEXT,"
				+ "size INTEGER,"
				+ "icon TEXT,"
				+ "filepath TEXT,"
				+ "state TEXT,"
				+ "msg TEXT,"
				+ "mime TEXT,"
				+ "md5 TEXT"
				+ ")";
		//@formatter:on

		database.execSQL(table_download);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Drops the table and creates it again, empty.
		database.execSQL("DROP TABLE IF EXISTS download");
		onCreate(database);
	}

	/**
	 * Returns the state text of the first row with this fileid, or null when there is none.
	 * String.valueOf turns a null fileId into the text "null", which matches only a row whose
	 * fileid is that exact text.
	 */
	public String getState(String fileId) {
		String dlstate = null;
		String query = "SELECT state FROM download WHERE fileid = ? LIMIT 1";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery(query, new String[] { String.valueOf(fileId) });
			if (cur != null && cur.moveToFirst()) {
				dlstate = cur.getString(cur.getColumnIndex("state"));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return dlstate;
	}

	/**
	 * Builds one map per row, newest insert first by descending id. The maps leave out url and id,
	 * and size comes back as text, so 1048576 becomes "1048576". An empty table gives an empty
	 * list, not null.
	 */
	public ArrayList<HashMap<String, String>> getAllDownloads() {
		Cursor cur = null;
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> dls = new ArrayList<HashMap<String, String>>();
		try {
			cur = db.rawQuery("SELECT * FROM download ORDER BY id DESC", null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					HashMap<String, String> dlmap;

					while (!cur.isAfterLast()) {
						dlmap = new HashMap<String, String>();
						dlmap.put("fileid", cur.getString(cur.getColumnIndex("fileid")));
						dlmap.put("filename", cur.getString(cur.getColumnIndex("filename")));
						dlmap.put("thumb", cur.getString(cur.getColumnIndex("thumb")));
						dlmap.put("size", cur.getString(cur.getColumnIndex("size")));
						dlmap.put("icon", cur.getString(cur.getColumnIndex("icon")));
						dlmap.put("filepath", cur.getString(cur.getColumnIndex("filepath")));
						dlmap.put("state", cur.getString(cur.getColumnIndex("state")));
						dlmap.put("msg", cur.getString(cur.getColumnIndex("msg")));
						dlmap.put("mime", cur.getString(cur.getColumnIndex("mime")));
						dlmap.put("md5", cur.getString(cur.getColumnIndex("md5")));
						dls.add(dlmap);
						cur.moveToNext();
					}
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return dls;
	}

	/**
	 * Writes msg to every row with this fileid; nothing signals when no row matches.
	 */
	public void updateMsg(String fileId, String msg) {
		getWritableDatabase()
				.execSQL("UPDATE download SET msg = ? WHERE fileid = ?", new Object[] { msg, fileId });
	}

	/**
	 * Inserts a new row with state set to INITIALIZE and msg left NULL. It returns false and
	 * records lastError only on a constraint failure; other SQLite errors reach the caller.
	 * Calling it twice with one fileId stores two rows.
	 */
	public boolean addDownload(String fileId, String url, String filename, String thumb,
			Long size, String icon, String filepath, String mime, String md5) {
		boolean returnval = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("fileid", fileId);
			values.put("url", url);
			values.put("filename", filename);
			values.put("thumb", thumb);
			values.put("size", size);
			values.put("icon", icon);
			values.put("filepath", filepath);
			values.put("state", "INITIALIZE");
			values.put("mime", mime);
			values.put("md5", md5);
			// insertOrThrow raises an exception on failure instead of returning -1, which is what
			// lets the catch below see it.
			db.insertOrThrow("download", null, values);
		} catch (SQLiteConstraintException s) {
			returnval = false;
			this.lastError = "Add " + s.getMessage();
		}
		return returnval;
	}

	/**
	 * Counts rows in every state. An SQLException is caught and reported as 0.
	 */
	public int getDownloadCount() {
		SQLiteDatabase db = getReadableDatabase();
		int count = 0;
		try {
			count = (int) DatabaseUtils.queryNumEntries(db, "download");
		} catch (SQLException sE) {
		}
		return count;
	}

	public void updateUrl(String fileId, String url) {
		getWritableDatabase().execSQL("UPDATE download SET url = ? WHERE fileid = ?", new Object[] { url, fileId });
	}

	/**
	 * True when at least one row has this fileid. The id > 0 test holds for any stored row,
	 * because AUTOINCREMENT ids start at 1.
	 */
	public boolean hasDownload(String fileId) {
		Cursor cur = null;
		boolean hasDownload = false;
		SQLiteDatabase db = getReadableDatabase();
		try {
			cur = db.rawQuery("SELECT id FROM download WHERE fileid = ? LIMIT 1", new String[] { String.valueOf(fileId) });
			if (cur != null) {
				if (cur.moveToFirst()) {
					if (cur.getInt(0) > 0) {
						hasDownload = true;
					}
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return hasDownload;
	}

	/**
	 * Collects the fileid of every row whose state is exactly DOWNLOADING, compared
	 * case-sensitively; the query sets no order.
	 */
	public ArrayList<String> getDownloadingIds() {
		Cursor cur = null;
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<String> dls = new ArrayList<String>();
		try {
			cur = db.rawQuery("SELECT fileid FROM download WHERE state = 'DOWNLOADING'", null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					while (!cur.isAfterLast()) {
						dls.add(cur.getString(cur.getColumnIndex("fileid")));
						cur.moveToNext();
					}
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return dls;
	}

	/**
	 * Gives the full first matching row, including id and url, as strings. An unknown fileid
	 * yields an empty map rather than null, so callers test isEmpty or the presence of a key.
	 */
	public HashMap<String, String> getDownloadInfo(String fileId) {
		Cursor cur = null;
		SQLiteDatabase db = this.getReadableDatabase();
		HashMap<String, String> dlinfo = new HashMap<String, String>();
		try {
			cur = db.rawQuery("SELECT * FROM download WHERE fileid= ?", new String[] { String.valueOf(fileId) });
			if (cur != null) {
				if (cur.moveToFirst()) {
					dlinfo.put("id", cur.getString(cur.getColumnIndex("id")));
					dlinfo.put("fileid", cur.getString(cur.getColumnIndex("fileid")));
					dlinfo.put("url", cur.getString(cur.getColumnIndex("url")));
					dlinfo.put("filename", cur.getString(cur.getColumnIndex("filename")));
					dlinfo.put("thumb", cur.getString(cur.getColumnIndex("thumb")));
					dlinfo.put("size", cur.getString(cur.getColumnIndex("size")));
					dlinfo.put("icon", cur.getString(cur.getColumnIndex("icon")));
					dlinfo.put("filepath", cur.getString(cur.getColumnIndex("filepath")));
					dlinfo.put("state", cur.getString(cur.getColumnIndex("state")));
					dlinfo.put("msg", cur.getString(cur.getColumnIndex("msg")));
					dlinfo.put("mime", cur.getString(cur.getColumnIndex("mime")));
					dlinfo.put("md5", cur.getString(cur.getColumnIndex("md5")));
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return dlinfo;
	}

	/**
	 * Takes the new state first and the fileid second, the reverse of the argument order in
	 * updateMsg and updateUrl, and writes it to every matching row.
	 */
	public void updateState(String type, String fileId) {
		getWritableDatabase().execSQL("UPDATE download SET state = ? WHERE fileid = ?", new Object[] { type, fileId });

	}

	/**
	 * Returns filename, thumb, filepath and mime of the first matching row, or an empty map when
	 * no row matches.
	 */
	public HashMap<String, String> getDownloadSummary(String fileId) {
		String query = "SELECT filename, thumb, filepath, mime  FROM download WHERE fileid= ?";
		Cursor cur = null;
		SQLiteDatabase db = this.getReadableDatabase();
		HashMap<String,String> details = new HashMap<String, String>();
		try {
			 cur = db.rawQuery(query, new String[] { String.valueOf(fileId) });
			if (cur != null) {
				if (cur.moveToFirst()) {
					details.put("filename", cur.getString(cur.getColumnIndex("filename")));
					details.put("thumb", cur.getString(cur.getColumnIndex("thumb")));
					details.put("filepath", cur.getString(cur.getColumnIndex("filepath")));
					details.put("mime", cur.getString(cur.getColumnIndex("mime")));
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return details;
	}

	/**
	 * Lists FINISHED rows whose icon is file_audio, newest first. A row is kept only if its file
	 * exists and ChecksumUtil.verifyMd5 accepts the stored md5. Kept rows become audioUrl,
	 * audioThumb and audioTitle objects under the key list. The result is null when no row
	 * survives; for example, three matching rows whose files were all deleted give null, not an
	 * empty list.
	 */
	public JSONObject getAudioList() {
		String query = "SELECT filename, thumb, filepath, md5 FROM download WHERE state = 'FINISHED' AND icon = 'file_audio' ORDER BY id DESC";
		Cursor cur = null;
		JSONArray audioList = new JSONArray();
		JSONObject audioJSON = new JSONObject();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			cur = db.rawQuery(query, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					String filename;
					String md5;
					String thumb;
					String filepath;
					File actualFile;
					JSONObject audioObj;
					while (!cur.isAfterLast()) {
						filename = cur.getString(cur.getColumnIndex("filename"));
						md5 = cur.getString(cur.getColumnIndex("md5"));
						thumb = cur.getString(cur.getColumnIndex("thumb"));
						filepath = cur.getString(cur.getColumnIndex("filepath"));
						// Joins filepath and filename with a slash; for example, /sdcard/Music and
						// a.mp3 give /sdcard/Music/a.mp3, and that same string is returned as
						// audioUrl.
						actualFile = new File(filepath + "/" + filename);
						if (actualFile.exists()) {
							// Rows that fail the check are skipped for this list only; they stay
							// in the table.
							if (ChecksumUtil.verifyMd5(md5, actualFile)) {
								audioObj = new JSONObject();
								audioObj.put("audioUrl", filepath + "/" + filename);
								audioObj.put("audioThumb", thumb);
								audioObj.put("audioTitle", filename);
								audioList.put(audioObj);
							}
						}
						cur.moveToNext();
					}
					audioJSON.put("list", audioList);
				}
			}
		} catch (JSONException e) {
			if (cur != null) {
				cur.close();
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Emptiness is judged on the array of kept entries, not on the wrapping object.
		return (audioList.length() == 0) ? null : audioJSON;
	}

	/**
	 * Returns filename, filepath, size, state and md5 of the first matching row as text, or an
	 * empty map for an unknown fileid.
	 */
	public HashMap<String, String> getDownloadDetails(String fileId) {
		String query = "SELECT filename, filepath, size, state, md5  FROM download WHERE fileid= ?";
		Cursor cur = null;
		SQLiteDatabase db = this.getReadableDatabase();
		HashMap<String,String> details = new HashMap<String, String>();
		try {
			 cur = db.rawQuery(query, new String[] { String.valueOf(fileId) });
			if (cur != null) {
				if (cur.moveToFirst()) {
					details.put("filename", cur.getString(cur.getColumnIndex("filename")));
					details.put("filepath", cur.getString(cur.getColumnIndex("filepath")));
					details.put("size", cur.getString(cur.getColumnIndex("size")));
					details.put("state", cur.getString(cur.getColumnIndex("state")));
					details.put("md5", cur.getString(cur.getColumnIndex("md5")));
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return details;
	}

	/**
	 * Follows the same flow as getAudioList, but for rows with icon file_video. It produces
	 * videoUrl, videoThumb and videoTitle entries under list, or null when no row passes the
	 * existence and MD5 checks.
	 */
	public JSONObject getVideoList() {
		String query = "SELECT filename, thumb, filepath, md5 FROM download WHERE state = 'FINISHED' AND icon = 'file_video' ORDER BY id DESC";
		Cursor cur = null;
		JSONArray videoList = new JSONArray();
		JSONObject videoJSON = new JSONObject();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			cur = db.rawQuery(query, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					String filename;
					String md5;
					String thumb;
					String filepath;
					File actualFile;
					JSONObject videoObj;
					while (!cur.isAfterLast()) {
						filename = cur.getString(cur.getColumnIndex("filename"));
						md5 = cur.getString(cur.getColumnIndex("md5"));
						thumb = cur.getString(cur.getColumnIndex("thumb"));
						filepath = cur.getString(cur.getColumnIndex("filepath"));
						actualFile = new File(filepath + "/" + filename);
						if (actualFile.exists()) {
							if (ChecksumUtil.verifyMd5(md5, actualFile)) {
								videoObj = new JSONObject();
								videoObj.put("videoUrl", filepath + "/" + filename);
								videoObj.put("videoThumb", thumb);
								videoObj.put("videoTitle", filename);
								videoList.put(videoObj);
							}
						}
						cur.moveToNext();
					}
					videoJSON.put("list", videoList);
				}
			}
		} catch (JSONException e) {
			if (cur != null) {
				cur.close();
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return (videoList.length() == 0) ? null : videoJSON;
	}

	/**
	 * Returns null both when no row matches and when msg was never set, since addDownload leaves
	 * msg NULL until updateMsg writes it.
	 */
	public String getMsg(String fileId) {
		String dlerrormsg = null;
		String query = "SELECT msg FROM download WHERE fileid = ? LIMIT 1";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery(query, new String[] { String.valueOf(fileId) });
			if (cur != null && cur.moveToFirst()) {
				dlerrormsg = cur.getString(cur.getColumnIndex("msg"));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return dlerrormsg;
	}

	/**
	 * Removes every row with this fileid; the downloaded file on disk is not touched.
	 */
	public void deleteDownload(String fileId) {
		getWritableDatabase().execSQL("DELETE FROM download WHERE fileid = ?", new Object[] { fileId });
	}
}

/*
 * Stores favorites in a SQLite table named favorite, inside a package-named _favorites.db file.
 * Reads and updates match on the pair of fileid and type, while deletion matches on fileid alone.
 * addFavorite inserts a row, updateFavorite rewrites the descriptive columns of matching rows,
 * isFavorite tests for a pair, and getFavorites returns all rows as string maps in insertion
 * order. An SQLException caught while adding or updating gives a false return, and its message is
 * kept in lastError for getLastError.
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

public class FavoriteDatabase extends SQLiteOpenHelper {

	private String lastError = "";

	private static final int DATABASE_VERSION = 1;

	public FavoriteDatabase(Context context) {
		super(context, context.getApplicationContext().getPackageName()
				+ "_favorites.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		// Favorites
		String qCreateFavTable = "CREATE TABLE favorite ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "fileid TEXT,"
				+ "type TEXT," + "name TEXT," + "thumb TEXT,"
				+ "info TEXT," + "icon TEXT" + ")";

		database.execSQL(qCreateFavTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Drops the table and creates it again, empty.
		database.execSQL("DROP TABLE IF EXISTS favorite");
		onCreate(database);
	}

	public String getLastError() {
		return lastError;
	}

	/**
	 * Matches on fileid only, so it removes that fileid's rows under every type.
	 */
	public void deleteFavorite(String fileid) {
		getWritableDatabase().execSQL("DELETE FROM favorite WHERE fileid = ?", new Object[] { fileid });
	}

	/**
	 * True only when a row matches both fileid and type. A null argument becomes the text "null"
	 * through String.valueOf.
	 */
	public boolean isFavorite(String fileId, String type) {
		Cursor cur = null;
		boolean isFavorite = false;
		SQLiteDatabase db = getReadableDatabase();		
		try {	
			cur = db.rawQuery("SELECT id FROM favorite WHERE fileid = ? AND type = ? LIMIT 1",
					new String[] { String.valueOf(fileId), String.valueOf(type) });
			if(cur!=null) {
				if(cur.moveToFirst()) {
					if(cur.getInt(0)>0) {
						isFavorite = true;
					}
				}
			}
		} finally {
			if(cur!=null) {				
				cur.close();
			}
		}
		return isFavorite;
	}
	
	/**
	 * Makes no duplicate check, so adding the same fileid and type twice stores two rows, and
	 * updateFavorite later rewrites both. A caught SQLException returns false and stores its
	 * message in lastError.
	 */
	public boolean addFavorite(String fileid, String type,
			String name, String thumb, String info, String icon) {

		boolean returnval = true;
		try {

			SQLiteDatabase db = getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("fileid", fileid);
			values.put("type", type);
			values.put("name", name);
			values.put("thumb", thumb);
			values.put("info", info);
			values.put("icon", icon);
			db.insert("favorite", null, values);

		} catch (SQLException s) {
			returnval = false;
			this.lastError = s.getMessage();
		}
		return returnval;
	}

	/**
	 * Unlike getDownloadCount, this lets an SQLException reach the caller.
	 */
	public int getFavoriteCount() {
		SQLiteDatabase db = getReadableDatabase();
		return (int) DatabaseUtils.queryNumEntries(db, "favorite");
	}

	/**
	 * Rewrites name, thumb, info and icon of every row matching fileid and type. It still returns
	 * true when no row matched.
	 */
	public boolean updateFavorite(String fileid, String type,
			String name, String thumb, String info, String icon) {

		boolean returnval = true;

		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE favorite SET name = ?, thumb = ?, info = ?, icon = ? WHERE fileid = ? AND type = ?",
					new Object[] { name, thumb, info, icon, fileid, type });
		} catch (SQLException s) {
			returnval = false;
			this.lastError = s.getMessage();
		}
		return returnval;
	}

	/**
	 * Returns favorites oldest first by ascending id, or an empty list when there are none.
	 */
	public ArrayList<HashMap<String, String>> getFavorites() {

		String query = "SELECT * FROM favorite ORDER BY id ASC";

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
}

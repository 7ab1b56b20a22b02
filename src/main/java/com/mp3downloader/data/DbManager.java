/*
 * Keeps songs in one SQLite table, one row per download URL, behind a single lazily created
 * instance; getItems reads the rows back in rowid order, which is the order the lists show.
 */
package com.mp3downloader.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yyxu.download.services.SongItem;

import java.util.ArrayList;

public class DbManager {
	private static DbManager sInstance;
	private final SQLiteDatabase mDb;

	private DbManager(Context context) {
		mDb = context.openOrCreateDatabase("songs.db", 0, null);
		mDb.execSQL("CREATE TABLE IF NOT EXISTS songs (_urlDownloadDirect PRIMARY KEY, _name, _singer, _album, _progress)");
	}

	public static DbManager getInstance(Context context) {
		if (sInstance == null) {
			// Keeping the application context means no calling activity is held by the shared
			// instance.
			sInstance = new DbManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void insertOrReplaceItem(SongItem item) {
		// REPLACE deletes the row with the same URL and inserts a new one, so that song gets a
		// fresh rowid and moves to the end of getItems.
		mDb.execSQL("INSERT OR REPLACE INTO songs VALUES (?, ?, ?, ?, ?)", new Object[] { item._urlDownloadDirect, item._name, item._singer, item._album, item._progress });
	}

	public void updateItemProgress(SongItem item) {
		mDb.execSQL("UPDATE songs SET _progress = ? WHERE _urlDownloadDirect = ?", new Object[] { item._progress, item._urlDownloadDirect });
	}

	public ArrayList<SongItem> getItems() {
		ArrayList<SongItem> items = new ArrayList<>();
		Cursor c = mDb.rawQuery("SELECT * FROM songs ORDER BY rowid", null);
		while (c.moveToNext()) {
			// Column 0 is the URL, which the constructor takes as its fourth argument.
			items.add(new SongItem(c.getString(1), c.getString(2), c.getString(3), c.getString(0), c.getInt(4)));
		}
		c.close();
		return items;
	}
}

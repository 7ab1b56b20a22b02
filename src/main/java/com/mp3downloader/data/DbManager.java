package com.mp3downloader.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.*;

import com.yyxu.download.services.SongItem;

import java.util.ArrayList;

/** The downloads, one row per song, keyed by its download URL. */
public class DbManager extends SQLiteOpenHelper {
	private static DbManager sInstance;
	private final Context mContext;

	private DbManager(Context context) {
		super(context, "songs.db", null, 1);
		mContext = context;
	}

	public static synchronized DbManager getInstance(Context context) {
		context = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != context) {
			sInstance = new DbManager(context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE songs (_urlDownloadDirect TEXT PRIMARY KEY, _name TEXT, _singer TEXT, _album TEXT, _progress INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertOrReplaceItem(SongItem item) {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO songs VALUES (?, ?, ?, ?, ?)",
				new Object[] { item._urlDownloadDirect, item._name, item._singer, item._album, item._progress });
	}

	public void updateItemProgresss(SongItem item) {
		getWritableDatabase().execSQL("UPDATE songs SET _progress = ? WHERE _urlDownloadDirect = ?",
				new Object[] { item._progress, item._urlDownloadDirect });
	}

	/** All the stored songs, oldest first. */
	public ArrayList<SongItem> getItems() {
		ArrayList<SongItem> items = new ArrayList<SongItem>();
		Cursor c = getReadableDatabase().rawQuery("SELECT _name, _singer, _album, _urlDownloadDirect, _progress FROM songs ORDER BY rowid", null);
		while (c.moveToNext()) {
			items.add(new SongItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4)));
		}
		c.close();
		return items;
	}
}

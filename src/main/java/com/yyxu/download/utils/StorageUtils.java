/*
 * Places songs under an Mp3Downloader folder on external storage and reports the storage state.
 */
package com.yyxu.download.utils;

import static android.os.Environment.*;

import com.yyxu.download.services.SongItem;

import java.io.*;

public class StorageUtils {

	public static File getSongFile(SongItem item) {
		// The name is built from singer and name only, e.g. "A - C.mp3", so songs sharing both
		// share one file.
		return new File(getDownloadDir(), item._singer + " - " + item._name + ".mp3");
	}

	private static File getDownloadDir() {
		return new File(getExternalStorageDirectory(), "Mp3Downloader");
	}

	public static boolean isSDCardPresent() {
		return !MEDIA_REMOVED.equals(getExternalStorageState());
	}

	public static boolean isSdCardWrittenable() {
		return MEDIA_MOUNTED.equals(getExternalStorageState());
	}

	public static void mkdir() throws IOException {
		if (!getDownloadDir().isDirectory() && !getDownloadDir().mkdirs()) {
			throw new IOException();
		}
	}
}

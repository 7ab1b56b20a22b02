package com.yyxu.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yyxu.download.utils.StorageUtils;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;

/**
 * Fetches songs into the download folder, one at a time, and broadcasts type 6 added, 0 progress,
 * 1 complete, 9 error or 10 already downloaded. Type 7 stops it and the downloads.
 */
public class DownloadService extends Service {
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int type = intent.getIntExtra("type", -1);
		final SongItem item = intent.getParcelableExtra("item");
		if (type == 7) {
			stopSelf();
		} else if (type == 6 && StorageUtils.getSongFile(item).exists()) {
			send(10, item, 0);
		} else if (type == 6) {
			send(6, item, 0);
			mExecutor.execute(new Runnable() {
				public void run() {
					download(item);
				}
			});
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mExecutor.shutdownNow();
	}

	private void download(SongItem item) {
		File file = StorageUtils.getSongFile(item);
		try {
			URLConnection conn = new URL(item._urlDownloadDirect).openConnection();
			long length = conn.getContentLength(), done = 0, sent = -1;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; done += n) {
					if (Thread.interrupted()) {
						throw new InterruptedIOException();
					}
					out.write(buffer, 0, n);
					if ((done + n) * 100 / length != sent) {
						send(0, item, sent = (done + n) * 100 / length);
					}
				}
			}
			send(1, item, 100);
		} catch (IOException e) {
			file.delete();
			send(9, item, 0);
		}
	}

	private void send(int type, SongItem item, long progress) {
		sendBroadcast(new Intent("com.yyxu.download.activities.DownloadService").putExtra("type", type)
				.putExtra("item", item).putExtra("is_paused", false).putExtra("process_progress", progress));
	}
}

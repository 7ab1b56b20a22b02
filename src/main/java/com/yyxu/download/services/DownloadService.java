/*
 * Fetches songs one at a time on a single worker thread and broadcasts each state: type 6 queued,
 * 10 already on disk, 0 with a percentage per chunk, 1 finished, 9 failed. Type 7 interrupts the
 * running download and ends the service.
 */
package com.yyxu.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yyxu.download.utils.StorageUtils;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class DownloadService extends Service {
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SongItem item = intent.getParcelableExtra("item");
		int type = intent.getIntExtra("type", -1);
		if (type == 7) {
			// The interrupt is seen between chunks, where the loop throws InterruptedIOException,
			// so the partial file gets deleted.
			mExecutor.shutdownNow();
			stopSelf();
		} else if (type == 6 && StorageUtils.getSongFile(item).exists()) {
			send(10, item, 0);
		} else if (type == 6) {
			send(6, item, 0);
			mExecutor.execute(() -> download(item));
		}
		return START_NOT_STICKY;
	}

	private void download(SongItem item) {
		File file = StorageUtils.getSongFile(item);
		try {
			URLConnection conn = new URL(item._urlDownloadDirect).openConnection();
			long length = conn.getContentLength(), done = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[65536];
				for (int n; (n = in.read(buffer)) > 0;) {
					if (Thread.interrupted()) {
						throw new InterruptedIOException();
					}
					out.write(buffer, 0, n);
					// The count is a long, so multiplying by 100 cannot overflow an int; 32768
					// bytes of 65536 gives 50.
					send(0, item, (done += n) * 100 / length);
				}
			}
			send(1, item, 100);
		} catch (IOException e) {
			// Deleting the partial file keeps the exists() check in onStartCommand from taking it
			// as downloaded.
			file.delete();
			send(9, item, 0);
		}
	}

	private void send(int type, SongItem item, long progress) {
		sendBroadcast(new Intent("com.yyxu.download.activities.DownloadService").putExtra("type", type)
				.putExtra("item", item).putExtra("process_progress", progress));
	}
}

/*
 * Plays one downloaded song at a time and reports to the ResultReceiver carried in the start
 * intent: result 0 on start, 3 with a percentage each second, 2 when stopped or finished, 1 on
 * failure. Every start command first stops a playing song; action 1 then does nothing more, so it
 * works as a plain stop.
 */
package com.mp3downloader.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.*;

import com.yyxu.download.services.SongItem;
import com.yyxu.download.utils.StorageUtils;

public class PlayerService extends Service implements Runnable, MediaPlayer.OnCompletionListener {
	private final Handler mHandler = new Handler();
	private MediaPlayer mPlayer;
	private Intent mSongIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mPlayer != null) {
			// stop reports with the previous song's intent, because mSongIntent is replaced only
			// after this.
			stop(2);
		}
		if (intent.getIntExtra("PlayerService.action", 0) != 1) {
			mSongIntent = intent;
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(this);
				mPlayer.setDataSource(StorageUtils.getSongFile(intent.getParcelableExtra("PlayerService.SongItem")).getPath());
				mPlayer.prepare();
				mPlayer.start();
				send(0, 0);
				run();
			} catch (Exception e) {
				stop(1);
			}
		}
		return START_NOT_STICKY;
	}

	public void run() {
		// Position 1000 ms of a 2000 ms song gives 50; the post repeats this every second until
		// stop removes it.
		send(3, mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration());
		mHandler.postDelayed(this, 1000);
	}

	public void onCompletion(MediaPlayer mp) {
		stop(2);
	}

	private void stop(int result) {
		mHandler.removeCallbacks(this);
		mPlayer.release();
		mPlayer = null;
		send(result, 0);
	}

	private void send(int result, int progress) {
		Bundle data = new Bundle(mSongIntent.getExtras());
		data.putInt("PlayerService.result", result);
		data.putInt("PlayerService.result.progress", progress);
		((ResultReceiver) mSongIntent.getParcelableExtra("PlayerService.receiver")).send(1985, data);
	}
}

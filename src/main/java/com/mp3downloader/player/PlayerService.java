package com.mp3downloader.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.*;

import com.yyxu.download.services.SongItem;
import com.yyxu.download.utils.StorageUtils;

/**
 * Plays a downloaded song and answers its receiver with result code 1985: result 0 playing,
 * 3 progress in percent (each second), 2 stopped, 1 error. Action 1 stops the song.
 */
public class PlayerService extends Service implements Runnable, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final Handler mHandler = new Handler();
	private MediaPlayer mPlayer;
	private ResultReceiver mReceiver;
	private SongItem mSong;
	private int mPos;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mPlayer != null) {
			stop(2);
		}
		mReceiver = intent.getParcelableExtra("PlayerService.receiver");
		if (intent.getIntExtra("PlayerService.action", 0) != 1) {
			mSong = intent.getParcelableExtra("PlayerService.SongItem");
			mPos = intent.getIntExtra("PlayerService.pos_in_list", 0);
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			try {
				mPlayer.setDataSource(StorageUtils.getSongFile(mSong).getPath());
				mPlayer.prepare();
				mPlayer.start();
				send(0, 0);
				mHandler.postDelayed(this, 1000);
			} catch (Exception e) {
				stop(1);
			}
		}
		return START_NOT_STICKY;
	}

	public void run() {
		send(3, mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration());
		mHandler.postDelayed(this, 1000);
	}

	public void onCompletion(MediaPlayer mp) {
		stop(2);
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop(1);
		return true;
	}

	private void stop(int result) {
		mHandler.removeCallbacks(this);
		mPlayer.release();
		mPlayer = null;
		send(result, 0);
	}

	private void send(int result, int progress) {
		Bundle data = new Bundle();
		data.putParcelable("PlayerService.SongItem", mSong);
		data.putInt("PlayerService.pos_in_list", mPos);
		data.putInt("PlayerService.result", result);
		data.putInt("PlayerService.result.progress", progress);
		mReceiver.send(1985, data);
	}
}

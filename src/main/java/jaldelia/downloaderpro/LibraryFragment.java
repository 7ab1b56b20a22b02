package jaldelia.downloaderpro;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.mp3downloader.data.DbManager;
import com.mp3downloader.player.PlayerService;
import com.yyxu.download.services.SongItem;

/** The Library tab: the downloaded songs; tapping one plays it, tapping it again stops it. */
public class LibraryFragment extends IBaseFragment {
	private final SparseArray<String> mStates = new SparseArray<String>();
	private int mPlaying = -1;

	public interface OnLibraryChangeListener {
		void onLibraryChange();
	}

	public static LibraryFragment newInstance(int position) {
		return new LibraryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (SongItem item : DbManager.getInstance(getActivity()).getItems()) {
			if (item._progress == 100) {
				mItems.add(item);
			}
		}
	}

	@Override
	protected String getLabel(int position) {
		return super.getLabel(position) + "\n" + mStates.get(position, "");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), PlayerService.class).putExtra("PlayerService.receiver",
				((MainActivity) getActivity()).getPlayerServiceReceiver());
		if (position == mPlaying) {
			intent.putExtra("PlayerService.action", 1);
		} else {
			intent.putExtra("PlayerService.SongItem", mItems.get(position)).putExtra("PlayerService.pos_in_list", position);
		}
		getActivity().startService(intent);
	}

	public void onNewDownloadFinish(SongItem item) {
		if (indexOf(item) < 0) {
			mItems.add(item);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onStartPlay(SongItem item, int pos) {
		setState(mPlaying = pos, "Playing");
	}

	public void onStopPlay(SongItem item, int pos) {
		mPlaying = -1;
		setState(pos, "Stopped");
	}

	public void onPlayError(SongItem item, int pos) {
		mPlaying = -1;
		setState(pos, "Cannot play");
	}

	public void updateSongProgress(int progress) {
		setState(mPlaying, "Playing " + progress + "%");
	}

	private void setState(int pos, String state) {
		mStates.put(pos, state);
		mAdapter.notifyDataSetChanged();
	}
}

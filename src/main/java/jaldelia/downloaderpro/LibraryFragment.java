/*
 * Lists songs whose progress is 100 and starts PlayerService when one is tapped. mPlaying records
 * the playing row, so a tap on that row sends action 1, which only stops. The play callbacks write
 * the row's _state, which toString shows.
 */
package jaldelia.downloaderpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mp3downloader.data.DbManager;
import com.mp3downloader.player.PlayerService;
import com.yyxu.download.services.SongItem;

public class LibraryFragment extends IBaseFragment {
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
			onNewDownloadFinish(item);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// pos_in_list comes back in PlayerService's result bundle, since that service copies the
		// start intent's extras.
		getActivity().startService(new Intent(getActivity(), PlayerService.class).putExtra("PlayerService.SongItem", mAdapter.getItem(position))
				.putExtra("PlayerService.pos_in_list", position).putExtra("PlayerService.receiver", ((MainActivity) getActivity()).getPlayerServiceReceiver())
				.putExtra("PlayerService.action", position == mPlaying ? 1 : 0));
	}

	public void onNewDownloadFinish(SongItem item) {
		if (item._progress == 100) {
			mAdapter.add(item);
		}
	}

	public void onStartPlay(SongItem item, int pos) {
		show(pos, "Playing");
	}

	public void onStopPlay(SongItem item, int pos) {
		show(pos, "Stopped");
	}

	public void onPlayError(SongItem item, int pos) {
		show(pos, "Cannot play");
	}

	public void updateSongProgress(int progress) {
		// Progress 50 on the playing row reads "Playing 50%".
		show(mPlaying, "Playing " + progress + "%");
	}

	private void show(int pos, String state) {
		mAdapter.getItem(pos)._state = state;
		// Any "Playing" text keeps pos as the playing row; "Stopped" or "Cannot play" reset it to
		// -1.
		mPlaying = state.startsWith("Playing") ? pos : -1;
		mAdapter.notifyDataSetChanged();
	}
}

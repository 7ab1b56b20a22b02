/*
 * Lists every song saved in the database, in rowid order, and takes new and changed songs as
 * downloads progress.
 */
package jaldelia.downloaderpro;

import android.os.Bundle;

import com.mp3downloader.data.DbManager;
import com.yyxu.download.services.SongItem;

public class DownloadsFragment extends IBaseFragment {

	public interface OnDownloadsChangeListener {
		void onDownloadsChange();
	}

	public static DownloadsFragment newInstance(int position) {
		return new DownloadsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter.addAll(DbManager.getInstance(getActivity()).getItems());
	}

	public void addNewDownloadItem(SongItem item) {
		// Removing first, by URL equality, moves a song started again to the end instead of
		// listing it twice.
		mAdapter.remove(item);
		mAdapter.add(item);
	}

	public void updateSongItem(SongItem item) {
		int position = mAdapter.getPosition(item);
		if (position >= 0) {
			mAdapter.remove(item);
			mAdapter.insert(item, position);
		}
	}
}

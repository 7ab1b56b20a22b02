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
		mItems.addAll(DbManager.getInstance(getActivity()).getItems());
	}

	public void addNewDownloadItem(SongItem item) {
		mItems.remove(item);
		mItems.add(item);
		mAdapter.notifyDataSetChanged();
	}

	public void updateSongItem(SongItem item) {
		if (mItems.contains(item)) {
			mItems.set(mItems.indexOf(item), item);
			mAdapter.notifyDataSetChanged();
		}
	}
}

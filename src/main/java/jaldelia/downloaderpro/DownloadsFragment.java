package jaldelia.downloaderpro;

import android.os.Bundle;

import com.mp3downloader.data.DbManager;
import com.yyxu.download.services.SongItem;

/** The Downloads tab: the stored downloads with their progress. */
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

	@Override
	protected String getLabel(int position) {
		int progress = mItems.get(position)._progress;
		return super.getLabel(position) + "\n" + (progress < 0 ? "Failed" : progress + "%");
	}

	public void addNewDownloadItem(SongItem item) {
		if (indexOf(item) >= 0) {
			mItems.remove(indexOf(item));
		}
		mItems.add(item);
		mAdapter.notifyDataSetChanged();
	}

	public void updateSongItem(SongItem item) {
		if (indexOf(item) >= 0) {
			mItems.set(indexOf(item), item);
			mAdapter.notifyDataSetChanged();
		}
	}
}

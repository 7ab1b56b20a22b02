package jaldelia.downloaderpro;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.*;
import android.widget.*;

import com.yyxu.download.services.SongItem;

import java.util.ArrayList;

/** A tab of MainActivity: a list of songs, each row showing its label. */
public abstract class IBaseFragment extends ListFragment {
	protected final ArrayList<SongItem> mItems = new ArrayList<SongItem>();
	protected ArrayAdapter<SongItem> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(mAdapter = new ArrayAdapter<SongItem>(getActivity(), android.R.layout.simple_list_item_1, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getLabel(position));
				return view;
			}
		});
	}

	protected String getLabel(int position) {
		return mItems.get(position).toString();
	}

	/** The row of the song with this item's id, or -1. */
	protected int indexOf(SongItem item) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i)._urlDownloadDirect.equals(item._urlDownloadDirect)) {
				return i;
			}
		}
		return -1;
	}
}

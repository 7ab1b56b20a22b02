/*
 * Gives each tab a list backed by an ArrayAdapter whose rows show each SongItem's toString text.
 */
package jaldelia.downloaderpro;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.yyxu.download.services.SongItem;

public abstract class IBaseFragment extends ListFragment {
	/**
	 * Null until onCreate runs.
	 */
	ArrayAdapter<SongItem> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(mAdapter = new ArrayAdapter<SongItem>(getActivity(), android.R.layout.simple_list_item_1));
	}
}

package jaldelia.downloaderpro;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.yyxu.download.services.SongItem;

import java.util.ArrayList;

public abstract class IBaseFragment extends ListFragment {
	protected final ArrayList<SongItem> mItems = new ArrayList<SongItem>();
	protected ArrayAdapter<SongItem> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(mAdapter = new ArrayAdapter<SongItem>(getActivity(), android.R.layout.simple_list_item_1, mItems));
	}
}

package jaldelia.downloaderpro;

import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.yyxu.download.services.*;
import com.yyxu.download.utils.StorageUtils;

import org.json.*;

import java.net.URL;
import java.util.*;

/** The Search tab: asks the search server for songs; tapping one downloads it. */
public class SearchFragment extends IBaseFragment implements View.OnClickListener {
	private EditText mQuery;

	public interface OnSearchChangeListener {
		void onSearchChange();

		void onNewSongDownload(SongItem item);
	}

	public static SearchFragment newInstance(int position) {
		return new SearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mQuery = new EditText(getActivity()));
		Button search = new Button(getActivity());
		search.setText("Search");
		search.setOnClickListener(this);
		layout.addView(search);
		layout.addView(super.onCreateView(inflater, container, savedInstanceState));
		return layout;
	}

	public void onClick(View v) {
		final String query = mQuery.getText().toString().trim();
		if (query.isEmpty()) {
			Toast.makeText(getActivity(), "Type a song to search", Toast.LENGTH_SHORT).show();
			return;
		}
		closeKeyboard();
		final String url = getString(R.string.search_url) + Uri.encode(query);
		new Thread() {
			public void run() {
				final ArrayList<SongItem> found = new ArrayList<SongItem>();
				try {
					JSONArray songs = new JSONArray(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next());
					for (int i = 0; i < songs.length(); i++) {
						JSONObject s = songs.getJSONObject(i);
						found.add(new SongItem(s.getString("name"), s.getString("singer"), s.getString("album"), s.getString("url"), 0));
					}
				} catch (Exception e) {
				}
				mQuery.post(new Runnable() {
					public void run() {
						mItems.clear();
						mItems.addAll(found);
						mAdapter.notifyDataSetChanged();
						setEmptyText("No song found");
					}
				});
			}
		}.start();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SongItem item = mItems.get(position);
		if (StorageUtils.getSongFile(item).exists()) {
			item._progress = 100; // stored again, a song downloaded before stays in the Library
		}
		((OnSearchChangeListener) getActivity()).onNewSongDownload(item);
		getActivity().startService(new Intent(getActivity(), DownloadService.class).putExtra("type", 6).putExtra("item", item));
	}

	public void closeKeyboard() {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mQuery.getWindowToken(), 0);
	}
}

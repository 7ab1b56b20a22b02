/*
 * Search tab with a query box and button above the result list. A click fetches the search URL on
 * a new thread, parses a JSON array of [name, singer, album, url] entries and swaps them into the
 * list on the main thread. Tapping a result hands it to MainActivity and to DownloadService with
 * type 6.
 */
package jaldelia.downloaderpro;

import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.yyxu.download.services.*;
import com.yyxu.download.utils.StorageUtils;

import org.json.JSONArray;

import java.net.URL;
import java.util.*;

public class SearchFragment extends IBaseFragment implements View.OnClickListener {
	EditText mQuery;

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
		String query = mQuery.getText().toString().trim();
		// Nothing is requested and the list stays as it was.
		if (query.isEmpty()) {
			Toast.makeText(getActivity(), "Type a song to search", Toast.LENGTH_SHORT).show();
			return;
		}
		// Uri.encode percent-encodes the text, e.g. "a b" becomes "a%20b".
		String url = getString(R.string.search_url) + Uri.encode(query);
		new Thread(() -> {
			ArrayList<SongItem> found = new ArrayList<>();
			try {
				// The \A delimiter makes Scanner return the whole body as one token.
				JSONArray songs = new JSONArray(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next());
				for (int i = 0; i < songs.length(); i++) {
					JSONArray s = songs.getJSONArray(i);
					found.add(new SongItem(s.getString(0), s.getString(1), s.getString(2), s.getString(3), 0));
				}
			} catch (Exception e) {
			}
			// Posting through the view runs the swap on the main thread. A failed request or parse
			// still reaches this point and replaces the list with what was parsed before the
			// failure, possibly nothing.
			mQuery.post(() -> {
				mAdapter.clear();
				mAdapter.addAll(found);
			});
		}).start();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SongItem item = mAdapter.getItem(position);
		item._progress = StorageUtils.getSongFile(item).exists() ? 100 : 0; // so that a downloaded song stays in the Library
		((MainActivity) getActivity()).onNewSongDownload(item);
		getActivity().startService(new Intent(getActivity(), DownloadService.class).putExtra("type", 6).putExtra("item", item));
	}

	public void closeKeyboard() {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mQuery.getWindowToken(), 0);
	}
}

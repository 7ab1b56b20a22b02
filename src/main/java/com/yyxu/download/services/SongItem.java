/*
 * Song record passed between the lists, the database and the services as a Parcelable. Its
 * identity is the download URL alone, so copies that come back through parcels or broadcasts still
 * match in adapter lookups and removals.
 */
package com.yyxu.download.services;

import android.os.*;

public class SongItem implements Parcelable {
	public String _name, _singer, _album, _urlDownloadDirect;
	public int _progress;
	/**
	 * Only shown text: it is neither parcelled nor stored, so copies lose it.
	 */
	public String _state;

	public SongItem(String name, String singer, String album, String url, int progress) {
		_name = name;
		_singer = singer;
		_album = album;
		_urlDownloadDirect = url;
		_progress = progress;
	}

	@Override
	public String toString() {
		// A set state wins, then negative progress reads Failed and positive a percentage; name C,
		// singer A, album B at 100 gives "C\nA / B\n100%".
		return _name + "\n" + _singer + " / " + _album + (_state != null ? "\n" + _state : _progress < 0 ? "\nFailed" : _progress > 0 ? "\n" + _progress + "%" : "");
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SongItem && _urlDownloadDirect.equals(((SongItem) o)._urlDownloadDirect);
	}

	@Override
	public int hashCode() {
		return _urlDownloadDirect.hashCode();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeStringArray(new String[] { _name, _singer, _album, _urlDownloadDirect });
		out.writeInt(_progress);
	}

	public static final Creator<SongItem> CREATOR = new Creator<SongItem>() {
		public SongItem createFromParcel(Parcel in) {
			String[] s = in.createStringArray();
			return new SongItem(s[0], s[1], s[2], s[3], in.readInt());
		}

		public SongItem[] newArray(int size) {
			return new SongItem[size];
		}
	};
}

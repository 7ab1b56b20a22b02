package com.yyxu.download.services;

import android.os.Parcel;
import android.os.Parcelable;

/** A song found by a search; its download URL is its id, its progress in percent (-1 failed). */
public class SongItem implements Parcelable {
	public String _name, _singer, _album, _urlDownloadDirect;
	public int _progress;

	public SongItem(String name, String singer, String album, String url, int progress) {
		_name = name;
		_singer = singer;
		_album = album;
		_urlDownloadDirect = url;
		_progress = progress;
	}

	@Override
	public String toString() {
		return _name + "\n" + _singer + " / " + _album;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(_name);
		out.writeString(_singer);
		out.writeString(_album);
		out.writeString(_urlDownloadDirect);
		out.writeInt(_progress);
	}

	public static final Creator<SongItem> CREATOR = new Creator<SongItem>() {
		public SongItem createFromParcel(Parcel in) {
			return new SongItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
		}

		public SongItem[] newArray(int size) {
			return new SongItem[size];
		}
	};
}

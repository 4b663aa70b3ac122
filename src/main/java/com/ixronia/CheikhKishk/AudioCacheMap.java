/*
 * Keeps per-track cache records (path, cached flag, state, progress) in a HashMap keyed by uri.
 * Readers never create entries and fall back to defaults, while writers go through entry(). There
 * are two encodings: a DataOutputStream form for the cache file and a Parcel form for broadcasts.
 * Both write the count, then key, path, cached flag, state name and progress in that order. Only
 * status changes are reported, to the listener set through setListener.
 */
package com.ixronia.CheikhKishk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache's entries by track uri. Setters create a missing entry. It travels to the
 * saver and back from the loader as a Parcelable, and is stored with writeTo/readFrom.
 */
public final class AudioCacheMap implements ActionLoader, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Neither writeTo nor writeToParcel writes the listener, so a map rebuilt from either one
	 * arrives without a listener.
	 */
	private transient CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Returns the existing record or inserts a new CacheItem, so repeated setters on one key fill
	 * in a single record.
	 */
	private CacheItem entry(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// An unknown key gets CacheItem.empty() instead of null, and nothing is inserted.
		return item != null ? item : CacheItem.empty();
	}

	/** The app's external cache folder, or its internal one without external storage. */
	@Override
	public String getCacheDirPath() {
		Context context = NetworkUtils.getContext();
		// Without a context the directory is an empty path, and createFilePath then yields just a
		// slash and the file name.
		if (context == null) return "";
		File dir = context.getExternalCacheDir();
		return (dir != null ? dir : context.getCacheDir()).getPath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String key, int progress) {
		entry(key).progress = progress;
	}

	@Override
	public void setProgressWithStatus(String key, int progress, CacheState state) {
		// Progress is stored before the status, so the listener sees the new progress when
		// setStatus notifies it.
		setProgress(key, progress);
		setStatus(key, state);
	}

	@Override
	public void setStatus(String key, CacheState state) {
		entry(key).state = state;
		// Only status changes notify the listener; progress, path and cached changes are silent.
		if (listener != null) listener.onStatusChanged(key, state);
	}

	@Override
	public void setPath(String key, String path) {
		entry(key).path = path;
	}

	@Override
	public void setCached(String key, boolean cached) {
		entry(key).cached = cached;
	}

	@Override
	public boolean contains(String key) {
		// True for any record, even one only given progress, whereas isPresent also needs the
		// cached flag.
		return items.containsKey(key);
	}

	@Override
	public boolean isPresent(String key) {
		CacheItem item = items.get(key);
		return item != null && item.cached;
	}

	@Override
	public CacheState getStatus(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.state : CacheState.NONE;
	}

	@Override
	public String getFilePath(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.path : "";
	}

	/** A file name made from the uri's hash, keeping the uri's extension. */
	@Override
	public String getFileName(String key) {
		String name = Integer.toHexString(key.hashCode());
		int dot = key.lastIndexOf('.');
		if (dot > key.lastIndexOf('/') && key.length() - dot <= 5) name += key.substring(dot);
		return name;
	}

	@Override
	public String createFilePath(String key) {
		return getCacheDirPath() + "/" + getFileName(key);
	}

	void writeTo(DataOutputStream out) throws IOException {
		// readFrom must read the fields in exactly this order and with the same types.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.path);
			out.writeBoolean(item.cached);
			out.writeUTF(item.state.name());
			out.writeInt(item.progress);
		}
	}

	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// A count of zero or less reads no records.
		for (int n = in.readInt(); n > 0; n--) {
			// Records go through entry(), so a repeated key in the stream overwrites the earlier
			// record instead of adding one.
			CacheItem item = map.entry(in.readUTF());
			item.path = in.readUTF();
			item.cached = in.readBoolean();
			// An unknown state name throws IllegalArgumentException, which AudioCacheLoader treats
			// as an unreadable file.
			item.state = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeString(e.getKey());
			out.writeString(item.path);
			// The flag travels as an int of 1 or 0, and createFromParcel reads any nonzero value
			// as true.
			out.writeInt(item.cached ? 1 : 0);
			out.writeString(item.state.name());
			out.writeInt(item.progress);
		}
	}

	/**
	 * Rebuilds the map through entry() in the order writeToParcel used, so a repeated key keeps
	 * only its last record.
	 */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			for (int n = in.readInt(); n > 0; n--) {
				CacheItem item = map.entry(in.readString());
				item.path = in.readString();
				item.cached = in.readInt() != 0;
				item.state = CacheState.valueOf(in.readString());
				item.progress = in.readInt();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}

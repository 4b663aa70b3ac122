package com.ixronia.CheikhKishk;

/** One audio cache entry. */
public final class CacheItem {
	String path = "";
	boolean cached;
	CacheState state = CacheState.NONE;
	/** The saved play position in milliseconds. */
	int progress;

	/** A fresh entry: nothing cached, state NONE. */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public boolean isCached() {
		return cached;
	}

	public CacheState getState() {
		return state;
	}
}

package com.ixronia.CheikhKishk;

/** Told when an audio cache entry changes state. */
public interface CacheListener {
	void onStatusChanged(String key, CacheState state);
}

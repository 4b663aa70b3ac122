/*
 * Declares keyed access to audio cache entries: lookups by key, setters for progress, state, path
 * and the cached flag, and helpers that name files under a cache directory. Every method except
 * getCacheDirPath and setListener takes the entry's key, and setListener installs the one hook for
 * change notices.
 */
package com.ixronia.CheikhKishk;

/**
 * The audio cache's entries, one per track uri: the cached file's path, whether it is complete,
 * its state and the saved play position. AudioCacheMap holds them; AudioCacheService answers for
 * its map.
 */
public interface ActionLoader {
	CacheItem getItem(String key);
	String getCacheDirPath();
	void setListener(CacheListener listener);
	void setProgress(String key, int progress);
	void setProgressWithStatus(String key, int progress, CacheState state);
	void setStatus(String key, CacheState state);
	void setPath(String key, String path);
	void setCached(String key, boolean cached);
	boolean contains(String key);
	/** The key has an entry whose file is complete. */
	boolean isPresent(String key);
	CacheState getStatus(String key);
	String getFilePath(String key);
	String getFileName(String key);
	String createFilePath(String key);
}

/*
 * Reconciles the cache service's per-URL entries with the activity's playlist on a background
 * thread and reports whether any entry changed. For each playlist item, a cached flag is dropped
 * when storage is not ready or the host rejects the URL. When a playback service is bound, QUEUED
 * entries are downloaded over Wi-Fi, PLAYING or STREAMING entries that are not current become
 * STOPPED, and the current item gets PLAYING, STREAMING or PAUSED. onPostExecute redraws the list
 * only when the task was not cancelled and something changed.
 */
package com.ixronia.CheikhKishk;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    /**
     * Must be assigned before execute, since the constructor leaves it null and every step reads
     * it.
     */
    Audio60213 host;

    CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object p1[]) {
        boolean changed = false;
        // Without a playlist or a cache service, nothing is checked and the result is false.
        if (host.playlist == null || host.cacheService == null) {
        } else {
            boolean flag = NetworkUtils.isStorageReady();
            boolean hasWifi = NetworkUtils.isWifiConnected();
            if (host.audioService != null) {
                // True only when the playback service holds this same playlist; otherwise no item
                // is treated as the current one.
                boolean isPlaylistItem = host.playlist.isSamePlaylist(host.audioService.getPlaylist());
                AudioItem currentItem;
                if (isPlaylistItem) {
                    currentItem = host.audioService.getCurrentItem();
                } else {
                    // An empty item is compared instead, so the per-item isSame test still has a
                    // value to check against.
                    currentItem = AudioItem.empty();
                }
                int cnt = host.playlist.size();
                // isCancelled is checked before each item, so a cancelled task stops between
                // items; null items are skipped.
                for (int i = 0; i < cnt && !isCancelled(); i++) {
                    AudioItem item = host.playlist.getItem(i);
                    if (item != null) {
                        String s = item.getUri();
                        CacheState cacheState;
                        boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                        if (host.cacheService.contains(s)) {
                            CacheItem ci = host.cacheService.getItem(s);
                            boolean isCached = ci.isCached();
                            if (isCached) {
                                // A cached entry keeps its flag only while storage is ready and
                                // host.isCached accepts the URL.
                                boolean shouldBeCached = flag && host.isCached(s);
                                if (shouldBeCached) {
                                } else {
                                    changed = true;
                                    host.cacheService.setCached(s, false);
                                }
                            }
                            cacheState = ci.getState();
                            // A download needs Wi-Fi; without it a QUEUED entry matches neither
                            // branch and is left unchanged.
                            if (hasWifi && cacheState == CacheState.QUEUED) {
                                // A download starts only for a cacheable item whose local file
                                // does not exist yet; for example, a cacheable item with no file
                                // leads to download(uri, false, false).
                                boolean download = !item.isCacheable() ? false : item.getLocalFile().exists() != true;
                                if (download == true) {
                                    host.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!isPlaylistItem || !isCurrentItem)) {
                                // An active-looking entry is reset when this playlist is not the
                                // one playing or when the item is not the current one.
                                changed = true;
                                host.cacheService.setStatus(s, CacheState.STOPPED);
                            }
                        }
                        // This runs whether or not the cache contained the URL: STREAMING or
                        // PLAYING while the service plays, PAUSED when it is paused, and otherwise
                        // whatever status was set above.
                        if (isPlaylistItem && isCurrentItem) {
                            if (host.audioService.isPlaying()) {
                                boolean isStreaming = host.audioService.isStreaming();
                                if (isStreaming) {
                                    changed = true;
                                    host.cacheService.setStatus(s, CacheState.STREAMING);
                                } else {
                                    changed = true;
                                    host.cacheService.setStatus(s, CacheState.PLAYING);
                                }
                            } else {
                                boolean paused = host.audioService.isPaused();
                                if (paused) {
                                    changed = true;
                                    host.cacheService.setStatus(s, CacheState.PAUSED);
                                }
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only the cached-flag check runs; states and
                // downloads are left alone.
                int cnt = host.playlist.size();
                for (int i = 0; i < cnt && !isCancelled(); i++) {
                    AudioItem item;
                    String s;
                    item = host.playlist.getItem(i);
                    if (item != null) {
                        s = item.getUri();
                        boolean contains = host.cacheService.contains(s);
                        if (contains) {
                            CacheItem ci = host.cacheService.getItem(s);
                            boolean isCached = ci.isCached();
                            if (isCached) {
                                boolean shouldBeCached = flag && host.isCached(s);
                                if (shouldBeCached) {
                                } else {
                                    changed = true;
                                    host.cacheService.setCached(s, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The boxed flag is what onPostExecute casts back to decide on a redraw.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        // Cancelled runs and unchanged results skip notifyDataSetChanged; a null adapter is also
        // tolerated.
        if (!isCancelled() && changed) {
            BaseAdapter baseadapter = (BaseAdapter) host.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }


}

/*
 * Reconciles the cache service's per-item state with Audio60112's playlist on a background thread,
 * then refreshes the list on the UI thread if anything changed. For each item the cache service
 * knows, it clears the cached flag when storage is not ready or the file is no longer cached. When
 * an audio service is present, it also starts downloads for queued remote items over Wi-Fi, stops
 * stale playing or streaming states, and marks the current item as streaming, playing or paused.
 * Cancellation is checked before each item.
 */
package com.ixronia.CheikhKishk;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask<Object, Object, Object>
{
	Audio60112 activity;

	/** 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... params)
	{
		// Becomes true on any state change; onPostExecute uses it to decide whether to notify the
		// adapter.
		Boolean playlistChanged = false;

		if (activity.playlist != null && activity.cacheService != null)
		{
			boolean allowCaching = NetworkUtils.isStorageReady();
			boolean allowDownloads = NetworkUtils.isWifiConnected();

			if (activity.audioService != null)
			{
				// The service's current item counts as playing only when the activity's playlist
				// is the one the service plays; otherwise AudioItem.empty() is the comparison
				// target.
				boolean playing = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem playingItem;

				if (playing)
				{
					playingItem = activity.audioService.getCurrentItem();
				}
				else
				{
					playingItem = AudioItem.empty();
				}

				int count = activity.playlist.size();

				for (int i = 0; i < count; i++)
				{
					if (isCancelled())
					{
						break;
					}

					AudioItem item = activity.playlist.getItem(i);

					if (item == null)
					{
						continue;
					}

					String key = item.getUri();
					boolean thisItemPlaying = AudioItem.isSame(item, playingItem);

					if (activity.cacheService.contains(key))
					{
						CacheItem cacheItem = activity.cacheService.getItem(key);

						if (cacheItem.isCached())
						{
							if (!allowCaching || !activity.isCached(key))
							{
								activity.cacheService.setCached(key, false);
								playlistChanged = true;
							}
						}

						CacheState cacheState = cacheItem.getState();

						// A download starts only over Wi-Fi, and only for a remote item whose
						// local file does not exist yet.
						if (allowDownloads && cacheState == CacheState.QUEUED)
					    {
							if (item.isRemote())
							{
								if (!item.getLocalFile().exists())
								{
									activity.cacheService.download(item.getUri(), false, false);
								}
							}
					    }
						else if ((cacheState == CacheState.PLAYING || 
								  cacheState == CacheState.STREAMING) &&
								  (!playing || !thisItemPlaying))
					    {
					    	activity.cacheService.setStatus(key, CacheState.STOPPED);
					    	playlistChanged = true;
					    }
					}

					// This runs for the playing item even when the cache service did not already
					// contain its key.
					if (playing && thisItemPlaying)
					{
						if (activity.audioService.isPlaying())
						{
							if (activity.audioService.isStreaming())
							{
								activity.cacheService.setStatus(key, CacheState.STREAMING);
								playlistChanged = true;
							}
							else
							{
								activity.cacheService.setStatus(key, CacheState.PLAYING);
								playlistChanged = true;
							}
						}
						else if (activity.audioService.isPaused())
						{
							activity.cacheService.setStatus(key, CacheState.PAUSED);
							playlistChanged = true;
						}
					}
				}
			}
			else
			{
				int count = activity.playlist.size();

				for (int i = 0; i < count; i++)
				{
					if (isCancelled())
					{
						break;
					}

					AudioItem item = activity.playlist.getItem(i);

					if (item == null)
					{
						continue;
					}

					String key = item.getUri();

					if (activity.cacheService.contains(key))
					{
						CacheItem cacheItem = activity.cacheService.getItem(key);

						if (cacheItem.isCached())
						{
							if (!allowCaching || !activity.isCached(key))
							{
								activity.cacheService.setCached(key, false);
								playlistChanged = true;
							}
						}
					}
				}
			}
		}

        return new Boolean(playlistChanged);
	}

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
		Boolean playlistChanged = (Boolean) result;

		// A cancelled task leaves the list as it is, even if it changed state before the cancel.
		if (!isCancelled() && playlistChanged)
		{
	        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

	        if (adapter != null)
	        {
	        	adapter.notifyDataSetChanged();
	        }
		}
    }
}

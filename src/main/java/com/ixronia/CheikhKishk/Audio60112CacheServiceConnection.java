/*
 * Counterpart of Audio60109CacheServiceConnection for Audio60112. Binding stores the cache
 * service, raises cacheBound and schedules Audio60112_cache.dat. Disconnect lowers cacheBound and
 * sets the activity's playlistTask to null directly, where the 60109 version calls
 * clearExpandTask.
 */
package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading this activity's own cache file.
 */
final class Audio60112CacheServiceConnection implements ServiceConnection
{
	final Audio60112 activity;

	Audio60112CacheServiceConnection(Audio60112 activity)
	{
		this.activity = activity;
	}

	/** 
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
		// ClassCastException.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheBound = true;

		// The file name is per activity, so each activity keeps a separate cache.
		activity.cacheService.scheduleLoad("Audio60112_cache.dat");

	}

	/** 
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// The bound flag drops before the follow-up calls run.
		activity.cacheBound = false;

		Audio60112 normalAccess = this.activity;
		// Dropping this reference is the only cleanup done on disconnect.
		normalAccess.playlistTask = null;

		normalAccess = this.activity;
	}
}

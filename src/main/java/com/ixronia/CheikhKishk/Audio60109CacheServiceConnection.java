/*
 * ServiceConnection that, once binding succeeds, stores the cache service on the Audio60109
 * activity, raises its bound flag and schedules the load of the activity's cache file. On
 * disconnect it lowers the flag and calls Audio60109.clearExpandTask for the activity.
 */
package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading this activity's own cache file.
 */
final class Audio60109CacheServiceConnection implements ServiceConnection
{
	final Audio60109 activity;

	Audio60109CacheServiceConnection(Audio60109 activity)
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
		activity.cacheServiceConnected = true;

		// The file name is per activity, so each activity keeps a separate cache.
		activity.cacheService.scheduleLoad("Audio60109_cache.dat");

	}

	/** 
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// The bound flag drops before the follow-up calls run.
		activity.cacheServiceConnected = false;

		Audio60109 normalAccess = this.activity;
		Audio60109.clearExpandTask(normalAccess);

		normalAccess = this.activity;
	}
}

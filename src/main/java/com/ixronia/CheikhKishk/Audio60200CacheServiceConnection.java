/*
 * Connects Audio60200 to the cache service: on connect it takes the service from the binder, marks
 * it bound and schedules loading of "Audio60200_cache.dat"; on disconnect it clears the bound flag
 * and drops the activity's loadTask reference.
 */
package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio60200CacheServiceConnection implements ServiceConnection
{
	final Audio60200 activity;

	Audio60200CacheServiceConnection(Audio60200 activity)
	{
		this.activity = activity;
	}

	/** 
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
		// throw ClassCastException.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheServiceBound = true;

		activity.cacheService.scheduleLoad("Audio60200_cache.dat");

	}

	/** 
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// cacheServiceBound drops before the follow-up calls run.
		activity.cacheServiceBound = false;

		Audio60200 normalAccess = this.activity;
		normalAccess.loadTask = null;

		normalAccess = this.activity;
	}
}

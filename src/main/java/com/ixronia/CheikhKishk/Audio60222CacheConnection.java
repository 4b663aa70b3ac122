/*
 * Binds Audio60222 to AudioCacheService. On connect it stores the service, marks it bound and asks
 * it to load this activity's cache file. On disconnect it clears the bound flag and the pending
 * task.
 */
package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding for Audio60222.
 */
final class Audio60222CacheConnection
    implements ServiceConnection
{
    final Audio60222 owner;

    Audio60222CacheConnection(Audio60222 audio60222)
    {
        owner = audio60222;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw.
        owner.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.cacheServiceBound = true;
        // Each activity loads its own cache file, so Audio60222 and Audio60213 records stay apart.
        owner.cacheService.scheduleLoad("Audio60222_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The flag is cleared before pendingTask is.
        owner.cacheServiceBound = false;
        owner.pendingTask = null;
    }
}

package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** This class manages the connection to the cache service. */
final class CacheServiceConnection implements ServiceConnection {
    final Audio60087 activity;

    /** Constructs a new CacheServiceConnection with the given Activity. */
    CacheServiceConnection(Audio60087 activity) {
        this.activity = activity;
    }

    /** This method handles the connection to the cache service and schedules
     *  loading of the cache file.
     */
    @Override
    public final void onServiceConnected(ComponentName className,
        IBinder service)
    {
        // We've bound to the service, cast the IBinder and get the
        // AudioCacheService instance
        activity.cacheService =
            (AudioCacheService)((ServiceBinder)service).getService();
        // Caching is on only while the service is bound. Disconnect switches it off again.
        activity.cacheEnabled = true;

        activity.cacheService.scheduleLoad("Audio60087_cache.dat");
        Audio60087.isCacheDebugEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Cleared before clearExpandTask is called.
        activity.cacheEnabled = false;
        Audio60087.clearExpandTask(activity);
        Audio60087.isCacheDebugEnabled();
    }
}

/*
 * Acts as the activity's link to the audio cache service. When the bind completes, it takes the
 * service from the binder, marks the cache available and asks the service to load its data file.
 */
package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection
    implements ServiceConnection
{

    final Audio60213 owner;

    CacheConnection(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        owner.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.isCacheAvailable = true;
        // The load is scheduled only after cacheService has been assigned, because the call goes
        // through that field.
        owner.cacheService.scheduleLoad("Audio60213_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared.
        owner.isCacheAvailable = false;
    }
}

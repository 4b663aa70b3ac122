/*
 * A receiver for cache-service broadcasts whose handler is empty, so registering it has no effect
 * on Audio60222.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//======================================================================================================================

public class Audio60222AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Nothing in this class assigns it, so it stays null unless it is set from outside.
     */
    Audio60222 activity;

    /**
     * Receives cache broadcasts. It changes nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

/*
 * Counterpart of Audio60109AudioCacheServiceReceiver for the Audio60112 screen. Unlike that one,
 * its handler makes no call at all.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that holds an activity field; onReceive ignores every intent.
 */
public class Audio60112AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio60112 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}

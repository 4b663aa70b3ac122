/*
 * Receiver for cache service broadcasts whose handler ignores both the context and the intent and
 * makes a single static call on Audio60109.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts. onReceive acts only through a static flag.
 */
public class Audio60109AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio60109 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio60109.isCacheDebugEnabled();
	}
}

/*
 * Receives audio cache service broadcasts and ignores all of them; the activity field is neither
 * set nor read here.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps a reference to the activity; onReceive changes no state for any broadcast.
 */
public class Audio60213AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio60213 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}

/*
 * Accepts audio cache service broadcasts and returns at once; the activity field is neither
 * assigned nor read within this class.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding an activity reference. The activity never registers it.
 */
public class Audio60200AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio60200 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
}

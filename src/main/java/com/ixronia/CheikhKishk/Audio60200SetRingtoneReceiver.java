/*
 * Matches ringtone service broadcasts by their action, using empty branches for RINGTONE_SET and
 * ERROR, so receiving either one leaves the activity as it was.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. The activity registers it from onStart until onStop.
 */
public class Audio60200SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Stored at construction; onReceive does not read it.
	 */
	final Audio60200 activity;
	
	public Audio60200SetRingtoneReceiver(Audio60200 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		if ("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.ixronia.CheikhKishk.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

/*
 * A broadcast receiver bound to one Audio60213 at construction, which sorts incoming intents by
 * their action name.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Matches the ringtone-set and error broadcasts from SetRingtoneService; neither branch changes
 * activity state.
 */
public class Audio60213SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Stored at construction but never read by onReceive.
	 */
	final Audio60213 activity;
	
	public Audio60213SetRingtoneReceiver(Audio60213 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant is on the left of equals, so an intent with a null action matches neither
		// branch instead of throwing.
		if ("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.ixronia.CheikhKishk.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

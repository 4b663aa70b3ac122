/*
 * Receiver for SetRingtoneService results that holds the Audio60109 activity passed to its
 * constructor. onReceive compares the action with RINGTONE_SET and with ERROR, and takes no
 * further action in either case.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered again in onStop.
 */
public class Audio60109SetRingtoneReceiver extends BroadcastReceiver {
		final Audio60109 activity;

		public Audio60109SetRingtoneReceiver(Audio60109 aa) {
			activity = aa;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixronia.CheikhKishk.SetRingtoneService.ERROR".equals(action);
			}
		}

	}

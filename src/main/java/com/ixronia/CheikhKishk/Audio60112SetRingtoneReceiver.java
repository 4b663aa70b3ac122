/*
 * Handles the ringtone service's result broadcasts for an Audio60112 activity by reading the
 * action and comparing it against the RINGTONE_SET and ERROR names; no field or view is changed by
 * either comparison.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts. Neither one
 * changes the activity's state.
 */
public class Audio60112SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Stored at construction; onReceive does not read it.
     */
    final Audio60112 activity;

    public Audio60112SetRingtoneReceiver(Audio60112 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.ixronia.CheikhKishk.SetRingtoneService.ERROR".equals(action);
        }
    }
}

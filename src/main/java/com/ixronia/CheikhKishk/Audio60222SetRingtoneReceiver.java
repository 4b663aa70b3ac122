/*
 * A receiver for SetRingtoneService outcomes on behalf of an Audio60222. It tells the set and
 * error broadcasts apart by action, and both branches are empty, so neither outcome changes the
 * activity.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//------------------------------------------------------------------------------------------------------------------

public class Audio60222SetRingtoneReceiver extends BroadcastReceiver {
    final Audio60222 activity;

    public Audio60222SetRingtoneReceiver(Audio60222 in) {
        activity = in;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The constant is on the left of equals, so a null action does not throw and simply
        // matches neither branch.
        if ("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.ixronia.CheikhKishk.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

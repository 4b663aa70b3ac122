/*
 * Holds an activity and an intent so that starting the activity can be passed around as a
 * Runnable; run calls startActivity with the stored intent each time it executes.
 */
package com.ixronia.CheikhKishk;

import android.app.Activity;
import android.content.Intent;

/** A start of an activity, held until ActivityTracker lets it run. */
public final class ActivityStarter implements Runnable {
    private final Activity activity;
    private final Intent intent;

    public ActivityStarter(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}

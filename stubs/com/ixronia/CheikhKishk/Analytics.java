package com.ixronia.CheikhKishk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside analytics service that the app reports to. It has no service behind
 * it: each call is written to the log.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void startSession(Activity activity, String category) {
        Log.i(TAG, "session start " + activity.getClass().getSimpleName() + " " + category);
    }

    public static void endSession(Activity activity) {
        Log.i(TAG, "session end " + activity.getClass().getSimpleName());
    }

    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, "log " + category + " / " + action + " / " + label);
    }

    public static void trackActivity(String name) {
        Log.i(TAG, "activity " + name);
    }
}

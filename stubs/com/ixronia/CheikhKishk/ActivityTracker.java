package com.ixronia.CheikhKishk;

import android.app.Activity;

/**
 * Stand-in for an outside tracker's lifecycle hooks, which may hold a launch back (an
 * interstitial) before letting it run. Here the hooks do nothing and a launch runs at once.
 */
public final class ActivityTracker {
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void prepareLaunch() {
    }

    public static void launch(Activity activity, ActivityStarter starter) {
        starter.run();
    }
}

package com.ixronia.CheikhKishk;

import android.app.Activity;

/** Stand-in for an outside startup hook that each screen calls from onCreate: it does nothing. */
public final class ActivityHelper {
    public static void setup(Activity activity) {
    }
}

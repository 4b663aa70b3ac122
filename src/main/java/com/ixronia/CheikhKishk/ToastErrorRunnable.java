package com.ixronia.CheikhKishk;

import android.widget.Toast;

/** This class responds to the error condition when track metadata cannot be
 *  displayed.
 */
final class ToastErrorRunnable implements Runnable {
    final Audio60087 activity;

    /** Constructs an instance with the given activity. */
    ToastErrorRunnable(Audio60087 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        /* Dismiss the progress dialog, then notify the user that the
         * metadata can't be obtained.
         */
        activity.removeDialog(3);
        // Shows a long toast instead of the track info dialog.
        Toast.makeText(activity, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}

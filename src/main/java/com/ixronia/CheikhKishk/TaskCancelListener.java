package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/** This class handles the cancellation of the metadata loading task dialog
 *  events.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio60087 activity;

    /** Constructs a new TaskCancelListener with the given Activity class. */
    TaskCancelListener(Audio60087 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoLoadTask != null) {
            // cancel(true) may interrupt the background thread. MetadataTask then drops its
            // listener, so no result is shown.
            activity.infoLoadTask.cancel(true);
            Audio60087.clearInfoTask(activity);
            Audio60087.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}

package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/** Handles the events in which the track metadata popup is cancelled. */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio60087 activity;

    /** Constructs a new DialogCancelListener class to handle the Activity. */
    DialogCancelListener(Audio60087 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cleared on cancel, as DialogClickListener does on any button, so the flag follows the
        // dialog.
        activity.showingTrackInfo = false;
    }
}

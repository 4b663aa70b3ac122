package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/** Handles the events in which a button of the track metadata popup is
 *  clicked.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio60087 activity;

    /** Constructs a new DialogClickListener class to handle the Activity. */
    DialogClickListener(Audio60087 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button, whatever the value of which, ends the track info state.
        activity.showingTrackInfo = false;
    }
}

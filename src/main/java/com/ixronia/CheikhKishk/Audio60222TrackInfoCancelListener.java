/*
 * A cancel listener for the track-info loading dialog that stops the running lookup and clears its
 * state on the activity.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

final class Audio60222TrackInfoCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio60222 owner;

    Audio60222TrackInfoCancelListener(Audio60222 audio60222)
    {
        owner = audio60222;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Acts only while a track-info task exists. cancel(true) may interrupt its thread before
        // progress dialog 3 is removed.
        if(owner.trackInfoLoaderTask != null)
        {
            owner.trackInfoLoaderTask.cancel(true);
            owner.trackInfoLoaderTask = null;
            owner.trackInfoItem = null;
            // removeDialog drops the stored dialog instance, so the next lookup builds a fresh
            // progress dialog.
            owner.removeDialog(3);
        }
    }
}

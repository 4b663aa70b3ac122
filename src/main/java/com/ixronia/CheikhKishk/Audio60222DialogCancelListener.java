/*
 * A cancel listener tied to one Audio60222 whose only job is to keep the activity's
 * showingTrackInfo flag in step with the dialog.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

final class Audio60222DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio60222 owner;

    Audio60222DialogCancelListener(Audio60222 audio60222)
    {
        owner = audio60222;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Cancelling the info dialog clears the flag that was set when it was shown.
        owner.showingTrackInfo = false;
    }
}

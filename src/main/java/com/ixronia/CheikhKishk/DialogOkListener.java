/*
 * Clears the owner's showingTrackInfo flag when the dialog's button is clicked, whichever index i
 * the click reports.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

final class DialogOkListener
    implements android.content.DialogInterface.OnClickListener
{

    final Audio60222 owner;

    DialogOkListener(Audio60222 audio60222)
    {
        owner = audio60222;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.showingTrackInfo = false;
    }
}

/*
 * Clears the owner's showingTrackInfo flag when any button of its dialog is clicked; the button
 * index is ignored.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Audio60213 owner;

    DismissClickListener(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.showingTrackInfo = false;
    }
}

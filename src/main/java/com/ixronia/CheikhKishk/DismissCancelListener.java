/*
 * Clears the owner's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

final class DismissCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio60213 owner;

    DismissCancelListener(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        owner.showingTrackInfo = false;
    }
}

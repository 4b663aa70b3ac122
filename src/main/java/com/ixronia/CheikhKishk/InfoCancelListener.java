/*
 * On cancel, stops the running track info task with interruption, clears it and the pending item,
 * and removes dialog 3. It does nothing if no task is set.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

final class InfoCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio60213 owner;

    InfoCancelListener(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(owner.trackInfoTask != null)
        {
            owner.trackInfoTask.cancel(true);
            owner.trackInfoTask = null;
            owner.gettingTrackInfoItem = null;
            owner.removeDialog(3);
        }
    }
}

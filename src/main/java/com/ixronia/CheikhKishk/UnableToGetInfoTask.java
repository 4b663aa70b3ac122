/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained, leaving every
 * track info field unchanged.
 */
package com.ixronia.CheikhKishk;

import android.widget.Toast;

final class UnableToGetInfoTask
    implements Runnable
{

    final Audio60213 owner;

    UnableToGetInfoTask(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

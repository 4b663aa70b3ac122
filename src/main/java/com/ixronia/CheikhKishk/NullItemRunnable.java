/*
 * A Runnable for an Audio60222 screen that reports failed track info. It removes dialog 3 and
 * shows a toast, so it has to run on that screen's UI thread.
 */
package com.ixronia.CheikhKishk;

import android.widget.Toast;

final class NullItemRunnable
    implements Runnable
{

    final Audio60222 owner;

    NullItemRunnable(Audio60222 audio60222)
    {
        owner = audio60222;
    }

    public final void run()
    {
        owner.removeDialog(3);
        // Removes the progress dialog and shows a long toast (1 is Toast.LENGTH_LONG).
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

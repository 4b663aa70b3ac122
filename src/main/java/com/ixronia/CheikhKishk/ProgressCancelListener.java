/*
 * A cancel listener for an Audio60200 progress dialog. When the dialog is cancelled, it stops the
 * screen's track info task and clears the screen's infoTask and pendingItem.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener 
{
	final Audio60200 activity;

	ProgressCancelListener(Audio60200 activity)
	{
		this.activity = activity;
	}

    @Override
    public final void onCancel(DialogInterface dialog) 
    {
        // Acts only if a lookup task exists. cancel(true) may interrupt it mid-run before dialog 3
        // is removed.
        if (activity.infoTask != null)
        {
        	activity.infoTask.cancel(true);

        	activity.infoTask = null;
          	activity.pendingItem = null;
        	activity.removeDialog(3);
        }
    }	
}

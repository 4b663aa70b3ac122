/*
 * When the dialog is cancelled, cancels any running track-info task in Audio60112 with
 * interruption allowed, clears the task and its item, and removes dialog 3.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener 
{
	final Audio60112 activity;

	CancelTaskDialogListener(Audio60112 activity)
	{
		this.activity = activity;
	}

    @Override
    public final void onCancel(DialogInterface dialog) 
    {
        if (activity.trackInfoTask != null)
        {
        	activity.trackInfoTask.cancel(true);

        	activity.trackInfoTask = null;
          	activity.trackInfoItem = null;
        	activity.removeDialog(3);
        }
    }	
}

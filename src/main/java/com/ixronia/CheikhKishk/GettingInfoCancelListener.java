/*
 * Stops a running info lookup when its dialog is cancelled, clears the activity's task and pending
 * item, and removes dialog 3.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

final class GettingInfoCancelListener implements DialogInterface.OnCancelListener 
{
	final Audio60109 activity;

	GettingInfoCancelListener(Audio60109 activity)
	{
		this.activity = activity;
	}

    @Override
    public final void onCancel(DialogInterface dialog) 
    {
        // With no task running, cancelling leaves everything as it is.
        if (activity.infoTask != null)
        {
        	activity.infoTask.cancel(true);

        	Audio60109.clearInfoTask(activity);
          	Audio60109.clearPendingItem(activity);
        	activity.removeDialog(3);
        }
    }	
}

/*
 * A Runnable posted for an Audio60109 screen when track info can't be had. Because it removes a
 * dialog and shows a toast, it has to run on that screen's UI thread.
 */
package com.ixronia.CheikhKishk;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a long toast instead of the info dialog.
 */
final class MissingItemRunnable implements Runnable
{
	final Audio60109 activity;

	MissingItemRunnable(Audio60109 activity)
	{
		this.activity = activity;
	}

	/** 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info, 
					   Toast.LENGTH_LONG).show();
	}
}

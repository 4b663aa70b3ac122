/*
 * Resets the Audio60112 activity's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled, so the flag no longer reports the dialog as open.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example by back.
 */
final class Audio60112DialogCancelListener implements DialogInterface.OnCancelListener
{
	/**
	 * Activity whose flag is cleared; fixed at construction.
	 */
	final Audio60112 activity;

	Audio60112DialogCancelListener(Audio60112 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}	
}

/*
 * Clears the Audio60200 activity's showingTrackInfo flag when the dialog it listens to is
 * cancelled, rather than closed by a button.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example by back.
 */
final class Audio60200TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	/**
	 * Activity whose flag is cleared; fixed at construction.
	 */
	final Audio60200 activity;

	Audio60200TrackInfoCancelListener(Audio60200 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}	
}

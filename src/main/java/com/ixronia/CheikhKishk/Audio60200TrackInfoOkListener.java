/*
 * Clears the Audio60200 activity's showingTrackInfo flag whenever any button of the dialog it is
 * attached to is pressed.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo. The value of which is ignored.
 */
final class Audio60200TrackInfoOkListener implements DialogInterface.OnClickListener
{
	/**
	 * Activity whose flag is cleared; fixed at construction.
	 */
	final Audio60200 activity;

	Audio60200TrackInfoOkListener(Audio60200 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}

/*
 * Resets the Audio60112 activity's showingTrackInfo flag when any button of the dialog it is
 * attached to is pressed.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo. The value of which is ignored.
 */
final class Audio60112DialogClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Activity whose flag is cleared; fixed at construction.
	 */
	final Audio60112 activity;

	Audio60112DialogClickListener(Audio60112 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}

/*
 * Resets the activity's showingTrackInfo flag on a dialog button click, as
 * Audio60109TrackInfoCancelListener does on cancel.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo. The value of which is ignored.
 */
final class Audio60109TrackInfoOkListener implements DialogInterface.OnClickListener
{
	final Audio60109 activity;

	Audio60109TrackInfoOkListener(Audio60109 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}

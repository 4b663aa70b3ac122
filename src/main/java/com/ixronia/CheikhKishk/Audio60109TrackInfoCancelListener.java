/*
 * Cancel-side counterpart of Audio60109TrackInfoOkListener. Both only reset showingTrackInfo, so
 * either way of closing leaves the flag false.
 */
package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example by back.
 */
final class Audio60109TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Audio60109 activity;

	Audio60109TrackInfoCancelListener(Audio60109 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}	
}

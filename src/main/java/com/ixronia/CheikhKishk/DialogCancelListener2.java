package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example by back.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Audio60112 activity;

	DialogCancelListener2(Audio60112 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}	
}

package com.ixronia.CheikhKishk;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo. The value of which is ignored.
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener
{
	final Audio60112 activity;

	DialogClickListener2(Audio60112 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}

package com.ixronia.CheikhKishk;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible. blinkVisible holds the state to
 * apply next.
 */
final class VisibilityBlinker implements Runnable
{
	final Audio60112 activity;

	VisibilityBlinker(Audio60112 activity)
	{
		this.activity = activity;
	}

	/** 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		if (activity.currentTimeView != null)
		{
			if (activity.blinkVisible)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);	
			}

			activity.blinkVisible = !activity.blinkVisible;
		}
	}	
}

package com.ixronia.CheikhKishk;

import android.view.View;

/**
 * Each run flips timeCurrent between visible and invisible. blinkVisible holds the state to apply
 * next.
 */
final class Audio60200VisibilityBlinker implements Runnable
{
	final Audio60200 activity;

	Audio60200VisibilityBlinker(Audio60200 activity)
	{
		this.activity = activity;
	}

	/** 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		if (activity.timeCurrent != null)
		{
			if (activity.blinkVisible)
			{
				activity.timeCurrent.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.timeCurrent.setVisibility(View.INVISIBLE);	
			}

			activity.blinkVisible = !activity.blinkVisible;
		}
	}	
}

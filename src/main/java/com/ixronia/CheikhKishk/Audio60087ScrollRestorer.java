/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY; the field is read when run
 * executes, not when the restorer is built, so a value changed in between is the one applied.
 */
package com.ixronia.CheikhKishk;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always 0.
 */
final class Audio60087ScrollRestorer implements Runnable 
{ 
	final Audio60087 activity;
	final ScrollView scrollView;

	Audio60087ScrollRestorer(Audio60087 activity, ScrollView scrollView) 
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

    @Override
    public final void run() 
    {
    	scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

/*
 * A Runnable that scrolls a ScrollView to the Audio60109 screen's infoScrollY. It reads the value
 * when it runs, not when it was made.
 */
package com.ixronia.CheikhKishk;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset infoScrollY. The horizontal offset is always 0.
 */
final class ScrollRestoreRunnable implements Runnable 
{ 
	final Audio60109 activity;
	final ScrollView scrollView;

	ScrollRestoreRunnable(Audio60109 activity, ScrollView scrollView) 
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

    @Override
    public final void run() 
    {
    	scrollView.scrollTo(0, activity.infoScrollY);
    }
}

/*
 * Seek bar listener for the Audio60087 screen: a user's drag seeks the bound service and rewrites
 * the elapsed-time label. It formats through Audio60087's own static helpers instead of
 * TimeFormat.
 */
package com.ixronia.CheikhKishk;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio60087 activity;

	SeekListener(Audio60087 activity)
	{
		this.activity = activity;
	}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, 
    									boolean fromUser)
    {
    	// Only user drags seek. setProgress calls from the updater also land here and must not
    	// seek back.
    	if (fromUser)
    	{
    		// With no bound service the drag only moves the bar; no seek and no label change
    		// happen.
    		if (activity.audioService != null)
    		{
    			// Seeks only when the service plays this playlist. The label updates either way.
    			if (activity.isPlayingPlaylist())
    			{
    				activity.audioService.seekTo(progress);
    			}

    			// Goes through Audio60087's static helpers, so the text follows that screen's
    			// formatting.
    			Audio60087.setCurrentTimeTextOf(activity, Audio60087.formatTime(progress));
    		}
    	}
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    	// Do nothing
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    	// Do nothing
    }
}

/*
 * Runnable that copies the service's current position into the seek bar and the elapsed-time
 * label. It re-posts activity.progressUpdater rather than this, so the instance stored on the
 * activity drives the loop. Nothing happens when either the service or the seek bar is missing.
 */
package com.ixronia.CheikhKishk;

/**
 * Moves the seek bar and time label to the service position. While playing, it re-posts itself
 * every 1000 ms.
 */
final class Audio60109ProgressUpdater implements Runnable
{
	final Audio60109 activity;

	Audio60109ProgressUpdater(Audio60109 activity)
	{
		this.activity = activity;
	}

	/** 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int currentPosition = activity.audioService.getPosition();

				// -1 means no position, and the label then reads "0:00".
				if (currentPosition != -1)
				{
					activity.seekBar.setProgress(currentPosition);

					Audio60109.setCurrentTimeTextOf(activity,
										   Audio60109.formatTime(currentPosition));
				}
				else
				{
					activity.seekBar.setProgress(currentPosition);

					Audio60109.setCurrentTimeTextOf(activity, "0:00");
				}

				// Rescheduling stops once playback halts, so a stopped player leaves no timer
				// running.
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			}
		}
	}
}

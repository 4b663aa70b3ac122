/*
 * Refreshes Audio60200's seek bar and current-time text from the audio service's position, and
 * re-posts activity.seekUpdater one second later while the service is still playing.
 */
package com.ixronia.CheikhKishk;

final class Audio60200ProgressUpdater implements Runnable
{
	final Audio60200 activity;

	Audio60200ProgressUpdater(Audio60200 activity)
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

				// A position of -1 shows as "0:00", though the bar itself still receives -1.
				if (currentPosition != -1)
				{
					activity.seekBar.setProgress(currentPosition);

					activity.setCurrentTime(
										   TimeFormat.format(currentPosition));
				}
				else
				{
					activity.seekBar.setProgress(currentPosition);

					activity.setCurrentTime("0:00");
				}

				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
		}
	}
}

/*
 * Updates the seek bar and current time from the playback position. While the service is playing,
 * it reposts itself through seekBarUpdater every 1000 ms, so the loop ends on its own once
 * playback stops.
 */
package com.ixronia.CheikhKishk;

final class ProgressUpdateTask
    implements Runnable
{

    final Audio60213 owner;

    ProgressUpdateTask(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    public final void run()
    {
        if(owner.audioService == null)
            return;
        if(owner.seekBar != null)
        {
            int i = owner.audioService.getPosition();
            // A position of -1 is still passed to setProgress, but the time label shows "0:00"
            // instead of a formatted value.
            if(i != -1)
            {
                owner.seekBar.setProgress(i);
                owner.setCurrentTime(TimeFormat.format(i));
            } else
            {
                owner.seekBar.setProgress(i);
                owner.setCurrentTime("0:00");
            }
            if(owner.audioService.isPlaying())
                owner.seekBar.postDelayed(owner.seekBarUpdater, 1000L);
        }
    }
}

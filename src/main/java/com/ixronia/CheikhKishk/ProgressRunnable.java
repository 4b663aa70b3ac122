package com.ixronia.CheikhKishk;

/** Handles the updating of a progress bar showing track progress. */
final class ProgressRunnable implements Runnable {
    final Audio60087 activity;

    /** Constructs an instance with the given Activity. */
    ProgressRunnable(Audio60087 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                /* Update the seek bar. */
                int time = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (time != -1) {
                    activity.seekBar.setProgress(time);
                    Audio60087.setCurrentTimeTextOf(activity, Audio60087.formatTime(time));
                } else {
                    activity.seekBar.setProgress(time);
                    Audio60087.setCurrentTimeTextOf(activity, "0:00");
                }

                /* While playing, post the next update with a 1 second delay. */
                if (activity.audioService.isPlaying()) {
                    // Re-posts the activity's shared runnable, so only one update loop runs. The
                    // loop stops when playback stops and must be posted again to resume.
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            } else {
                Audio60087.isSeekDebugEnabled();
            }
        }
    }
}

/*
 * Does the same work as Audio60109AudioServiceReceiver for the Audio60112 screen. It calls
 * instance methods on the activity, such as updatePlayPauseButtons, startSeekTicker,
 * stopSeekTicker and setCurrentTimeText, and it formats times with TimeFormat.format. onReceive
 * dispatches on the action. STATE_CHANGED refreshes the controls for the parsed PlayerState and
 * redraws the list rows, POSITION_CHANGED moves the seek bar and label, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. The activity's audioService, seekBar and
 * statusText are read directly and may each be null, so every use of them is guarded.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity's controls from the player service's broadcasts.
 */
public class Audio60112AudioServiceReceiver extends BroadcastReceiver {
    final Audio60112 activity;

    public Audio60112AudioServiceReceiver(Audio60112 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Every broadcast is ignored unless the service is playing this activity's playlist.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixronia.CheikhKishk.extra.STATE");
                intent.getIntExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws on a null or unknown STATE extra.
                switch (PlayerState.valueOf(state)) {
                    // Preparing shows the new title and the pause button, and zeroes the position
                    // before playback starts.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            // The title is taken from the service, not from the intent. Only STATE
                            // and PLAYER_TYPE are read from a STATE_CHANGED broadcast.
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        // The flag is true for Preparing and Playing, and false for Stopped and
                        // Paused.
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopSeekTicker();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped clears the title, unless it already shows the no_track text.
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopSeekTicker();
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes the seek bar through updateSeekBar and stops the
                        // ticker rather than starting it.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopSeekTicker();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // The ticker runs only while paused. Preparing, Stopped and Playing all
                        // stop it.
                        this.activity.startSeekTicker();
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                // The cast above assumes a BaseAdapter. With no adapter set, the redraw is
                // skipped.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar, neither the bar nor the label changes.
                if (this.activity.seekBar != null) {
                    // A missing extra defaults to 0, which puts the bar at the start and sets the
                    // label to TimeFormat.format(0).
                    int position = intent.getIntExtra("com.ixronia.CheikhKishk.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormat.format(position));
                }
            } else if ("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixronia.CheikhKishk.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    // Empty text shows no_track. Non-empty text while stopped is blanked, unless
                    // the title already reads no_track.
                    text = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                        && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    // Example: the text "Track A" arrives while the service is stopped and the
                    // title shows something other than no_track, so the title is blanked. If the
                    // title already reads no_track, or statusText is null, "Track A" is shown
                    // instead.
                    text = "";
                }

                this.activity.setTrackTitle(text);
            } else if ("com.ixronia.CheikhKishk.broadcast.ERROR".equals(action)) {
                // A missing ERROR_MESSAGE leaves the title as it is. TRACK_CHANGED and any other
                // action fall through untouched.
                String message = intent.getStringExtra("com.ixronia.CheikhKishk.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}

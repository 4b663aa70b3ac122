/*
 * Turns the playback service's broadcasts into UI updates on an Audio60222. State changes drive
 * the play/pause buttons, the seek bar, the elapsed-time text, the blinking time view and the
 * title. Position updates move the seek bar, and text or error broadcasts set the title. Every
 * broadcast is ignored unless activity.isPlayingHere() returns true. The receiver reads and writes
 * the activity's fields (seekBar, blinkTicker, timeCurrentView, statusText, audioService) directly
 * and null-checks each one before use.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

//======================================================================================================================
public class Audio60222AudioServiceReceiver extends BroadcastReceiver {
    final Audio60222 activity;

    public Audio60222AudioServiceReceiver(Audio60222 in) {
        activity = in;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This guard wraps every branch, so while playback belongs elsewhere no broadcast changes
        // anything here, not even the list rows.
        if (activity.isPlayingHere()) {

            if ("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixronia.CheikhKishk.extra.STATE");
                intent.getIntExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);

                // A missing or unknown STATE extra makes valueOf throw.
                PlayerState playbackState = PlayerState.valueOf(state);

                // A state without a case here changes only the list rows below. Paused, for
                // example, switches the buttons and starts blinking but leaves the seek bar and
                // time text at their last values.
                switch (playbackState) {
                    case Playing: {
                        // Playing refreshes the seek bar before the buttons. The blink is stopped
                        // and the time view is set VISIBLE, so it shows whatever state the last
                        // toggle left it in.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.blinkTicker != null && activity.timeCurrentView != null) {
                            activity.blinkTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        // Only blinkTicker is checked here, because this case does not touch
                        // timeCurrentView.
                        if (activity.blinkTicker != null) activity.blinkTicker.start();

                        break;
                    }

                    case Preparing: {
                        if (activity.audioService != null) {
                            // Preparing resets the display ahead of the new track: the title comes
                            // from the service, the bar goes to 0 and the time to 0:00, before any
                            // POSITION_CHANGED arrives.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.blinkTicker != null && activity.timeCurrentView != null) {
                            activity.blinkTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) (activity.seekBar).setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    }

                    case Stopped: {
                        // onStop nulls seekBar, so it may need to be found again here.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            (activity.seekBar).setProgress(0);
                        }
                        activity.setCurrentTime("0:00");

                        activity.updatePlayPauseButtons(false);
                        if (activity.blinkTicker != null && activity.timeCurrentView != null) {
                            activity.blinkTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Clears the title, unless it already shows the no_track text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }

                    default:
                        break;
                }

                // Redrawn on every state change so the rows reflect the new player state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                // getListAdapter returns null before an adapter is set, and then the redraw is
                // skipped.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            //--------------------------------------------------------------------------------------------------------------

            else if ("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0, so the bar jumps to the start
                    // instead of staying put. With no seek bar, the time text is not updated
                    // either.
                    int seekPosition = intent.getIntExtra("com.ixronia.CheikhKishk.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormat.format(seekPosition));
                }
            }

            //--------------------------------------------------------------------------------------------------------------

            else if ("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixronia.CheikhKishk.extra.NOW_PLAYING_TEXT");

                // Empty text becomes no_track. While stopped, any other text is replaced by an
                // empty title, unless the title already shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }

                activity.setTrackTitle(nowPlayingText);
            }

            //--------------------------------------------------------------------------------------------------------------

            else if ("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED".equals(action)) {
            }

            //--------------------------------------------------------------------------------------------------------------

            else if ("com.ixronia.CheikhKishk.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.ixronia.CheikhKishk.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title as it was.
                if (errorMsg != null) activity.setTrackTitle(errorMsg);
            }
        }
    }
}

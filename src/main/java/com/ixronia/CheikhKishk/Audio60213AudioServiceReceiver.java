/*
 * Routes the audio service's broadcasts into an Audio60213 activity once the isPlayingPlaylist
 * check passes. STATE_CHANGED switches on the player state to set the play and pause buttons,
 * blink ticker, seek bar, time and title, then has the list adapter redraw. POSITION_CHANGED moves
 * the seek bar and time, while NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors service broadcasts into the activity's controls. Broadcasts are ignored unless the
 * service is playing this activity's playlist.
 */
public class Audio60213AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, ticker and service every branch uses; set once in the constructor.
	 */
	final Audio60213 activity;
	
	public Audio60213AudioServiceReceiver(Audio60213 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Evaluated once per broadcast; when it is false the method returns without touching
		// anything.
		boolean isPlayingPlaylist = activity.isPlayingPlaylist();
		if (isPlayingPlaylist) {
			if ("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.STATE");
				// valueOf throws when the STATE extra is missing or is not a PlayerState name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTicker != null) {
						// While paused, the elapsed time blinks. Every other state stops the
						// blinking and makes the time visible again.
						activity.blinkTicker.start();
					}
					break;
				case Preparing:
					// The title comes from the service, not from the intent, and is skipped when
					// no service is bound.
					if (activity.audioService != null) {
						String statusText = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(statusText);
					}
					activity.updatePlayPauseButtons(true);
					if (activity.blinkTicker != null && activity.timeCurrentView != null) {
						activity.blinkTicker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// Preparing resets the bar and time to zero for the incoming track.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					// The bar is refreshed for the playing track before the buttons change.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.blinkTicker != null && activity.timeCurrentView != null) {
						activity.blinkTicker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Stopped:
					// The SeekBar may have been cleared by onStop, so it is looked up again before
					// being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					// The time is reset even when no SeekBar could be found.
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTicker != null && activity.timeCurrentView != null) {
						activity.blinkTicker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// On stop the title is blanked unless it already reads "no track".
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// The adapter is refreshed after every state change so the rows redraw against the
				// new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED".equals(action)) {			
				// While seekBar is null, neither the bar nor the time text is updated.
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION reads as 0 and puts the bar back at the start.
					int newPosition = intent.getIntExtra("com.ixronia.CheikhKishk.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(newPosition);
					activity.setCurrentTime(TimeFormat.format(newPosition));
				}			
			} else if ("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String statusText = intent.getStringExtra("com.ixronia.CheikhKishk.extra.NOW_PLAYING_TEXT");
				// Missing or empty text is shown as "no track".
				if (statusText == null || statusText.length() == 0) {
					statusText = activity.getString(R.string.no_track);
					activity.setTrackTitle(statusText);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					// Clear the title once stopped, unless it already shows "No track"
					if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Example: with the service Stopped, "Track A" is shown only if the
						// current title is null or already the no_track text; over a title such as
						// "Track B" it becomes "".
						activity.setTrackTitle(statusText);
					} else {
						activity.setTrackTitle("");						
					}
				} else {
					activity.setTrackTitle(statusText);					
				}
			} else if ("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing for now
			} else if ("com.ixronia.CheikhKishk.broadcast.ERROR".equals(action)) {
				// A missing ERROR_MESSAGE leaves the title untouched.
				String statusText = intent.getStringExtra("com.ixronia.CheikhKishk.extra.ERROR_MESSAGE");
				if (statusText != null) {
					activity.setTrackTitle(statusText);
				}
			}
		}				
	}
	
}

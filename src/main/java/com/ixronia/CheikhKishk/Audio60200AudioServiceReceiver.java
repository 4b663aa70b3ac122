/*
 * Mirrors the audio service's broadcasts into an Audio60200 activity's play and pause buttons,
 * seek bar, elapsed-time view and track title. Each intent first passes the isPlayingThisPlaylist
 * check and is then dispatched on its action string. State changes also start or stop the blink
 * ticker, and they finish by telling the list adapter to redraw. Position, now-playing and error
 * broadcasts copy their extras into the seek bar, time text or title.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Acts only while the service is playing this activity's playlist. Broadcasts concerning other
 * lists are ignored. STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR update
 * the controls and title.
 */
public class Audio60200AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and service reference every branch reads; set once in the constructor.
	 */
	final Audio60200 activity;
	
	public Audio60200AudioServiceReceiver(Audio60200 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Local copy of the field; it refers to the same activity.
		final Audio60200 activity = this.activity;
		
		final String action = intent.getAction();
		// The check runs on every broadcast, so nothing here updates the UI while the service
		// plays a different playlist.
		if (activity.isPlayingThisPlaylist()) {
			
			if ("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED".equals(action)) {

				// Update play/pause buttons
				final String playerStateText = intent.getStringExtra("com.ixronia.CheikhKishk.extra.STATE");
				// PLAYER_TYPE is read, but its value is not kept or used.
				intent.getIntExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				final PlayerState playerState = PlayerState.valueOf(playerStateText);
				
				switch (playerState) {
				// Paused starts blinkTicker. Playing, Preparing and Stopped stop it and force
				// the current time visible.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTicker != null) {
						activity.blinkTicker.start();
					}
					break;
					
				case Playing:
					// The seek bar is refreshed before the buttons switch to the playing look.
					activity.refreshSeekBar();
					
					activity.updatePlayPauseButtons(true);
					if (activity.blinkTicker != null && activity.timeCurrent != null) {
						activity.blinkTicker.stop();							
						activity.timeCurrent.setVisibility(View.VISIBLE);							
					}						
					break;
					
				case Preparing:
					
					if (activity.audioService != null) {
						// Preparing takes the title from the service rather than from the intent,
						// and skips it when no service is bound.
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					activity.updatePlayPauseButtons(true);
					if (activity.blinkTicker != null && activity.timeCurrent != null) {
						activity.blinkTicker.stop();							
						activity.timeCurrent.setVisibility(View.VISIBLE);							
					}
					
					if (activity.seekBar != null) {
						// The bar and time go back to zero, so the incoming track starts from
						// 0:00.
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");						
					break;
					
				case Stopped:
					// seekBar may be null here, so it is looked up again by id before the reset;
					// it stays null if the layout has no such view.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTicker != null && activity.timeCurrent != null) {
						activity.blinkTicker.stop();							
						activity.timeCurrent.setVisibility(View.VISIBLE);							
					}

					// When stopped, the title is cleared unless it already shows the no-track
					// placeholder.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}					
					break;					

				default:
					break;
				}

				// Update context menu
				BaseAdapter audioListAdapter = (BaseAdapter) activity.getListAdapter();
				if (audioListAdapter != null) {
					audioListAdapter.notifyDataSetChanged();
				}
			} else if ("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED".equals(action)) {
				// While seekBar is null, neither the bar nor the time text changes.
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION reads as 0, which resets both the bar and the
					// formatted time to the start.
					int position = intent.getIntExtra("com.ixronia.CheikhKishk.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);			
					activity.setCurrentTime(TimeFormat.format(position));	
				}
			} else if ("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String nowPlayingText = intent.getStringExtra("com.ixronia.CheikhKishk.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no-track placeholder. While stopped, any other text is
				// blanked instead.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					// Example: null or "" shows the no_track text. "Track A" while the service is
					// Stopped and the title shows something else becomes "". In every other case
					// the text is shown as given.
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && 
						activity.audioService.getState() == PlayerState.Stopped && 
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);				
			} else if ("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixronia.CheikhKishk.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the title unchanged.
				String message = intent.getStringExtra("com.ixronia.CheikhKishk.extra.ERROR_MESSAGE");		
				if (message != null) {
					activity.setTrackTitle(message);
				}
			} 
		}
	}
}

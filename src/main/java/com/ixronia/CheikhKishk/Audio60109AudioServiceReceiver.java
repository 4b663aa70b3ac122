/*
 * Turns playback service broadcasts into updates of one Audio60109 screen: play/pause buttons,
 * seek bar, elapsed-time label, seek ticker, track title and list rows. onReceive dispatches on
 * the intent action. STATE_CHANGED parses a PlayerState and refreshes the controls for it,
 * POSITION_CHANGED moves the seek bar and label, and NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title. The activity given to the constructor is held for the receiver's lifetime. Its
 * audioService, seekBar and statusText fields are read directly, and each may be null, so every
 * use is guarded.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio60109AudioServiceReceiver extends BroadcastReceiver {
		final Audio60109 activity;
		public Audio60109AudioServiceReceiver(Audio60109 ap) {
			activity = ap;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every broadcast is ignored unless the service is playing this screen's playlist.
			if (activity.isPlayingThisPlaylist()) {
				if ("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.STATE");
					intent.getIntExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
					// valueOf throws on a missing or unknown state name.
					PlayerState state = PlayerState.valueOf(stateName);

					switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							// The title is taken from the service, not from the intent. Only STATE
							// and PLAYER_TYPE are read from a STATE_CHANGED broadcast.
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// The flag is true for Preparing and Playing, and false for Stopped and
						// Paused.
						Audio60109.updatePlayPauseButtonsOf(activity, true);
						Audio60109.stopTicker(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						Audio60109.setCurrentTimeTextOf(activity, "0:00");
						break;
					case Stopped:
						Audio60109.resetSeekBar(activity);
						Audio60109.updatePlayPauseButtonsOf(activity, false);
						Audio60109.stopTicker(activity);
						// On stop the title is cleared, unless it already shows the no_track text.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						Audio60109.isPlaybackDebugEnabled();
						activity.updateSeekBar();
						Audio60109.updatePlayPauseButtonsOf(activity, true);
						Audio60109.stopTicker(activity);
						break;
					case Paused:
						Audio60109.updatePlayPauseButtonsOf(activity, false);
						// The ticker runs only while paused. Every other state stops it.
						Audio60109.startTicker(activity);
						break;
					default:
						break;
					}

					// The cast assumes the list adapter is a BaseAdapter. With no adapter set, the
					// redraw is skipped.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED".equals(action)) {
					// Without a seek bar, the position is dropped and the time label is left
					// unchanged as well.
					if (activity.seekBar != null) {
						// A missing SEEK_POSITION extra defaults to 0, and the same value drives
						// both the bar and the label.
						int pos = intent.getIntExtra("com.ixronia.CheikhKishk.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(pos);

						Audio60109.setCurrentTimeTextOf(activity, Audio60109.formatTime(pos));
					} else {
						Audio60109.isSeekDebugEnabled();
					}
				} else if ("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio60109.isNowPlayingDebugEnabled();
					String s = intent.getStringExtra("com.ixronia.CheikhKishk.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. While stopped, any other text is blanked unless
					// the title already shows no_track.
					if (s == null || s.length() == 0) {
						s = activity.getString(R.string.no_track);
					} else if (activity.audioService != null &&
							activity.audioService.getState() == PlayerState.Stopped &&
							activity.statusText != null) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							s = "";
						}
					}
					activity.setTrackTitle(s);
				} else if (!"com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED".equals(action)
						&& "com.ixronia.CheikhKishk.broadcast.ERROR".equals(action)) {
					// Only the ERROR action reaches this branch. A missing ERROR_MESSAGE leaves
					// the title as it is, and any other action falls through with no effect.
					String s = intent.getStringExtra("com.ixronia.CheikhKishk.extra.ERROR_MESSAGE");
					if (s != null) {
						activity.setTrackTitle(s);
					}
				}
			}
		}
	}

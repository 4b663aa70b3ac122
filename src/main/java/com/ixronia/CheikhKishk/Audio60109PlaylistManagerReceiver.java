/*
 * Swaps a freshly loaded or expanded playlist from Audio60109_PlaylistManager into the Audio60109
 * activity. For both LOADED and EXPANDED it keeps the current repeat and shuffle modes, calls
 * syncServicePlaylist, refreshes the list and indicators, and hands the new instance to the
 * service when the service had no playlist or had the one this screen showed. NOT_LOADED falls
 * back to expandPlaylist, whose result arrives later as an EXPANDED broadcast. An ERROR broadcast
 * with status ERROR_EXPANDING hides the refresh progress.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that Audio60109_PlaylistManager loaded or expanded. It is registered only
 * between onStart and onStop.
 */
public class Audio60109PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio60109 activity;

		public Audio60109PlaylistManagerReceiver(Audio60109 ap) {
			activity = ap;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Playlist newPlaylist;
			boolean playlistUpdated;
			if ("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, because it compares the service's
				// playlist with the old one.
				playlistUpdated = (activity.audioService != null && 
						(activity.audioService.getPlaylist() == null ||
								activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				// The stored modes are read first and applied to the new playlist, so the file's
				// modes never override the user's choice.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode shuffleMode = activity.getShuffleMode();
				// When getPlaylist returns null, nothing else in this branch runs: the old
				// playlist, the service and the views all stay as they were.
				newPlaylist = Audio60109_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(shuffleMode);
					Audio60109.syncServicePlaylist(activity, activity.playlist);
					Audio60109.refreshListOf(activity, activity.getListView());
					Audio60109.updateIndicators(activity);
					// A loaded playlist is saved again. Expansion saves on its own through
					// SAVE_AFTER_EXPANDING.
					activity.savePlaylist();
					// playlistUpdated is true only when the service exists and either has no
					// playlist or held the same playlist this screen showed before the swap. A
					// service holding some other playlist keeps it.
					if (playlistUpdated) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					Audio60109.isPlaybackDebugEnabled();
					activity.updateSeekBar();
					Audio60109.isSeekDebugEnabled();
					// The ticker is restarted only for a paused service on this playlist. This
					// matches the service receiver, which runs the ticker only in the Paused
					// state.
					if (activity.audioService != null && activity.isPlayingThisPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						Audio60109.startTicker(activity);
					}
					Audio60109.isCacheDebugEnabled();
				}
			} else if ("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No usable saved file, so the playlist is rebuilt by expanding.
				activity.expandPlaylist();
			} else if ("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// This is the same test as for LOADED, and it is again taken before
				// activity.playlist is replaced.
				playlistUpdated = (activity.audioService != null && 
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode shuffleMode = activity.getShuffleMode();
				newPlaylist = Audio60109_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(shuffleMode);
					Audio60109.syncServicePlaylist(activity, activity.playlist);
					Audio60109.refreshListOf(activity, activity.getListView());
					Audio60109.updateIndicators(activity);
					if (playlistUpdated) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					Audio60109.isCacheDebugEnabled();
				}
				// This runs even when getPlaylist returned null, so an EXPANDED broadcast always
				// hides the refresh progress.
				activity.hideRefreshProgress();
			} else if (!"com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// Only ERROR reaches here, and PLAYLIST_SAVED gets no handling. A missing STATUS
				// extra means the error is ignored.
				String statusName = intent
						.getStringExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS");

				if (statusName != null) {
					// valueOf throws on an unknown status name. Only ERROR_EXPANDING needs
					// handling, to stop the refresh spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);

					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}

	}

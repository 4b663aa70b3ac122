/*
 * Applies the Audio60213 playlist manager's results. LOADED and EXPANDED both decide from the old
 * list whether the bound service should follow. Each then takes the manager's static current
 * playlist, stamps it with the activity's repeat and playlist modes, and refreshes the list and
 * icons. LOADED also saves the list, refreshes the seek bar and restarts the blink ticker for a
 * paused player. NOT_LOADED triggers an expansion, and an EXPANDED reply or an ERROR carrying
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlists that Audio60213_PlaylistManager loads or expands and stops the refresh
 * spinner when an expansion ends.
 */
public class Audio60213PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, service and views are updated; fixed at construction.
	 */
	final Audio60213 activity;
	
	public Audio60213PlaylistManagerReceiver(Audio60213 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so the check runs against the
			// previous playlist.
			boolean needsSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes are read from the activity, so they carry over the playlist swap.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// A null result leaves the activity on its old list and skips all UI work.
			Playlist currentPlaylist = Audio60213_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				// The saved repeat and shuffle modes replace whatever the loaded playlist carries.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist is called for every new list, whether or not needsSync
				// holds; the direct service update below is the conditional part.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// A playlist that has just loaded is saved again through the manager.
				activity.savePlaylist();
				// Example: a bound service holding the same list as before gives true, so it
				// receives the new instance. A service holding another list gives false and keeps
				// it. No service gives false, which also keeps these calls off a null reference.
				if (needsSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				// Blinking resumes only when the service is paused on this playlist.
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.blinkTicker != null) {
							activity.blinkTicker.start();
						}
					}
				}
			}
		} else if ("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No cached playlist, refresh now!
            activity.expandPlaylist();
		} else if ("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as in LOADED, taken before the swap.
			boolean needsSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist currentPlaylist = Audio60213_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Unlike LOADED, this branch does not save, refresh the seek bar or restart the
				// ticker.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				if (needsSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The spinner is hidden even when no playlist is available.
			activity.hideRefreshProgress();
		} else if ("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Do nothing
		} else if ("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.ERROR".equals(action)) {
			// An ERROR broadcast with no STATUS extra is ignored.
			String stateName = intent.getStringExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS");
			if (stateName != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING has an effect here.
				PlaylistStatus status = PlaylistStatus.valueOf(stateName);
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

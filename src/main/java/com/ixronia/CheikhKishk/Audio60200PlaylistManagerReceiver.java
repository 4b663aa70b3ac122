/*
 * Handles the Audio60200 playlist manager's broadcasts. LOADED and EXPANDED each decide first
 * whether the bound service was following the old list. They then install the manager's static
 * playlist, refresh the list and indicators, and push the new list to the service only in that
 * case. NOT_LOADED asks the activity to expand, and the reply comes back here as EXPANDED, or as
 * an ERROR carrying ERROR_EXPANDING; both of these hide the refresh progress.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LOADED and EXPANDED both install the manager's static playlist and reapply the saved repeat and
 * shuffle modes. Only LOADED also saves the list and restarts the paused indicator. NOT_LOADED
 * falls back to expanding.
 */
public class Audio60200PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Activity whose playlist, service and views are updated; fixed at construction.
	 */
	final Audio60200 activity;
	
	public Audio60200PlaylistManagerReceiver(Audio60200 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final Audio60200 activity = this.activity;
		final String action = intent.getAction();

		if ("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Computed before activity.playlist is replaced, so the comparison uses the list that
			// was shown until now.
			boolean isCurrentPlaylist = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Get playback settings
			RepeatMode repeatMode = activity.getRepeatMode();		
			PlaylistMode shuffleMode = activity.getShuffleMode();
			
			// A null result leaves the activity on its old list and skips all of the UI updates
			// below.
			Playlist newPlaylist = Audio60200_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				// applyPlaylist runs for every new list, whatever isCurrentPlaylist says; only the
				// direct service update below depends on it.
				activity.applyPlaylist(activity.playlist);
				
				activity.bindListAdapter(activity.getListView());
				// The indicators read the modes back through the activity getters, not from the
				// playlist.
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the LOADED branch saves the list; EXPANDED does not.
				activity.savePlaylist();
				
				// Example: a bound service with a null playlist gives true and receives the new
				// list; a bound service holding a different list gives false and keeps its own; an
				// unbound service gives false, which also keeps these calls off a null reference.
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();															
				}
				
				// After a load, a paused player on this list has its blink ticker restarted.
				activity.refreshSeekBar();
				if (activity.audioService != null && 
						activity.isPlayingThisPlaylist() && 
						activity.audioService.getState() == PlayerState.Paused) {
					if (activity.blinkTicker != null) {
						activity.blinkTicker.start();
					}
				}
			}					
		} else if ("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {			
			// The expansion's outcome comes back to this receiver as EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// Same check as in LOADED, taken before playlist is replaced.
			boolean isCurrentPlaylist = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Get playback settings
			RepeatMode repeatMode = activity.getRepeatMode();		
			PlaylistMode shuffleMode = activity.getShuffleMode();

			Playlist newPlaylist = Audio60200_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				// Unlike LOADED, this branch does not save, refresh the seek bar or restart the
				// ticker.
				activity.applyPlaylist(activity.playlist);
				
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();								
				}
			}					
			// Runs even when the manager returned no playlist, so a null result still ends the
			// progress display.
			activity.hideRefreshProgress();
		} else if ("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.ERROR".equals(action)) {
			// An ERROR broadcast without a STATUS extra is ignored.
			String statusText = intent.getStringExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS");		
			if (statusText != null) {
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING stops the
				// refresh spinner.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
				switch (playlistStatus) {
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

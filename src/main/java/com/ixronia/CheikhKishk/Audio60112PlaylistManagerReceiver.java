/*
 * Reacts to the Audio60112 playlist manager's broadcasts by switching on the intent's action. On
 * LOADED or EXPANDED it first decides whether the bound service was following the old list. It
 * then installs the manager's current playlist with the activity's repeat and playlist modes,
 * refreshes the list and mode indicators, and pushes the new list to the service only in that
 * case. NOT_LOADED starts an expansion, whose EXPANDED or ERROR reply comes back through this same
 * receiver and hides the refresh spinner.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists from the manager service, which hands them over through its static
 * current-playlist slot rather than the intent.
 */
public class Audio60112PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Every branch reads and writes this activity's fields and calls its methods; it is set once
     * in the constructor.
     */
    final Audio60112 activity;

    public Audio60112PlaylistManagerReceiver(Audio60112 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Because && binds tighter than ||, the test reads: unbound, or holding a playlist
            // that differs. Example: a bound service with a null playlist keeps true; a bound
            // service holding another list gives false; an unbound service gives false, which also
            // keeps the later audioService calls off a null reference.
            boolean syncService = true;
            // Decided before the swap: the service follows the new list only if it is bound and
            // has no playlist, or has the same one as the old activity playlist.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                syncService = false;
            }

            // Modes are captured before playlist is replaced, then stamped onto the loaded list.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // A null result means nothing usable was loaded; the activity then keeps its old list
            // and no UI is refreshed.
            Playlist loaded = Audio60112_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.activity.playlist = loaded;
                // The stored modes override whatever the loaded file carries.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                // The playlist is saved straight back after loading.
                this.activity.savePlaylist();
                // syncService is true only when audioService was non-null at the check, which
                // guards these calls.
                if (syncService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }

                this.activity.updateSeekBar();
                // A paused player gets its ticker restarted here, because updateSeekBar does not
                // start it.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.startSeekTicker();
                }
            }
        } else if ("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist, it is built from the resources instead.
            this.activity.expandPlaylist();
        } else if ("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same decision as in the LOADED branch, again taken against the list shown before the
            // swap.
            boolean syncService = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                syncService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // As in LOADED, a null playlist skips every update except hiding the spinner below.
            Playlist expanded = Audio60112_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // Unlike LOADED, this branch neither saves the playlist nor touches the seek bar
                // or ticker.
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (syncService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
            }

            // The spinner is hidden even when no playlist came back.
            this.activity.hideRefreshSpinner();
        } else if ("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status arrives as a PlaylistStatus constant name in a string extra; a missing
            // extra means the error is dropped.
            String status = intent.getStringExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on an unknown status. Only ERROR_EXPANDING acts, by hiding the
                // spinner.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

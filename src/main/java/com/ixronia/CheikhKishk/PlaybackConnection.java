/*
 * Handles the bind to the playback service. It stores the service, marks it bound, refreshes the
 * seek bar and starts the blink ticker when playback is paused. It then reconciles playlists
 * between the activity and the service, plays the first track if a refresh is pending, and sets
 * the shuffle and repeat icons from the current modes. On disconnect only serviceBound is cleared.
 */
package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection
    implements ServiceConnection
{

    final Audio60213 owner;

    PlaybackConnection(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();
        if(owner.audioService.getState() == PlayerState.Paused)
            owner.blinkTicker.start();
        if(owner.playlist != null && owner.audioService != null)
        {
            Playlist playlist = owner.audioService.getPlaylist();
            // A non-empty service playlist replaces the activity's list and adapter data only when
            // isSamePlaylist allows it.
            if(playlist != null && playlist.size() != 0)
            {
                // When the service holds a different non-empty playlist, neither side is changed.
                if(owner.playlist.isSamePlaylist(playlist))
                {
                    owner.playlist = playlist;
                    owner.audioService.updatePlaylist();
                    owner.audioService.setAutoResume(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)owner.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // An empty or missing service playlist is filled from the activity's list, with
                // auto-resume turned off.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.updatePlaylist();
                owner.audioService.setAutoResume(false);
            }
            // The pending refresh is consumed once: the first track plays and the flag is reset,
            // so a later reconnect does not restart playback.
            if(owner.needsPlaylistRefresh)
            {
                owner.playTrack(0);
                owner.needsPlaylistRefresh = false;
            }
        }
        owner.updateShuffleIcon(owner.getPlaylistMode());
        owner.updateRepeatIcon(owner.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.serviceBound = false;
    }
}

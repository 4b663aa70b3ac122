/*
 * Applies the results of Audio60222_PlaylistManager to the activity. Loaded and expanded results
 * both take the manager's current playlist and stamp it with the stored repeat and shuffle modes.
 * They then sync it to the service, rebuild the list adapter and indicators, and hand it to the
 * service when the service held the old list. A load also saves the playlist and restarts the
 * pause blink. A failed load starts expansion, whose result comes back as PLAYLIST_EXPANDED.
 * Expansion results and ERROR_EXPANDING hide the refresh spinner.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//------------------------------------------------------------------------------------------------------------------

public class Audio60222PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio60222 activity;

    public Audio60222PlaylistManagerReceiver(Audio60222 initActivity) {
        activity = initActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service against
            // the old playlist. A service with no playlist counts as current.
            boolean playlistIsCurrent =
                    (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            // Modes come from the preferences and are applied to the incoming playlist, so a
            // loaded file cannot override the user's choice.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // getCurrentPlaylist is static, so the list comes from the manager's current slot. No
            // extra is read from this intent.
            Playlist defPlaylist = Audio60222_PlaylistManager.getCurrentPlaylist();

            // With no current playlist nothing changes: the old list, the adapter and the service
            // stay as they were.
            if (defPlaylist != null) {
                activity.playlist = defPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Audio60222.syncServicePlaylist(activity, activity.playlist);

                // The rows are rebuilt for the new list before the indicators are redrawn from the
                // stored modes.
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Saved right after loading, through the same manager slot.
                activity.savePlaylist();

                // Worked case: when the service holds a list that isSamePlaylist matched to the
                // activity's old list, the newly loaded list is pushed to it. A service holding
                // some other list keeps that list. A true flag also proves audioService was
                // non-null.
                if (playlistIsCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.updateSeekBar();

                // A paused player restarts the blink, as the playback connection does on connect.
                if (activity.audioService != null && activity.isPlayingHere()) {
                    PlayerState playbackState = activity.audioService.getState();
                    if (playbackState == PlayerState.Paused) {
                        if (activity.blinkTicker != null) {
                            activity.blinkTicker.start();
                        }
                    }
                }
            }
        }

        //--------------------------------------------------------------------------------------------------------------

        else if ("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing usable was loaded, so the playlist is rebuilt from the resources.
            activity.expandPlaylist();
        }

        //--------------------------------------------------------------------------------------------------------------

        else if ("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, minus the save and the seek bar and blink handling.
            boolean playlistIsCurrent =
                    (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist defPlaylist = Audio60222_PlaylistManager.getCurrentPlaylist();

            if (defPlaylist != null) {
                activity.playlist = defPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Audio60222.syncServicePlaylist(activity, activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (playlistIsCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        }

        //--------------------------------------------------------------------------------------------------------------

        else if ("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }

        //--------------------------------------------------------------------------------------------------------------

        else if ("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored, and the spinner stays shown.
            if (status != null) {
                // An unknown status name makes valueOf throw. Only ERROR_EXPANDING ends the
                // spinner.
                PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
                switch (statusValue) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }
}

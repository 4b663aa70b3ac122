package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** This class handles the asynchronous connection to the audio service. */
final class AudioServiceConnection implements ServiceConnection {
    final Audio60087 activity;

    /** Constructs a ServiceConnection with the given Audio60087 instance. */
    AudioServiceConnection(Audio60087 activity) {
        this.activity = activity;
    }

    /** Handles the connection of the Audio service. Performs initial
     *  playlist service synchronization.
     */
    @Override
    public final void onServiceConnected(ComponentName className,
        IBinder service)
    {
        // We've bound to the service, cast the IBinder and get the
        // AudioService instance
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;

        activity.updateSeekBar();

        Audio60087.isSeekDebugEnabled();
        // Restores the paused UI when binding to a service that is already paused.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio60087.startTicker(activity);
        }

        /* Synchronize the playlist with the service. */
        if (activity.playlist != null && activity.audioService != null) {
            Playlist newPl = activity.audioService.getPlaylist();
            // An empty or missing service playlist is seeded from the activity's playlist.
            if (newPl == null || newPl.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoResume(false);
            } else if (activity.playlist.isSamePlaylist(newPl)) {
                // Otherwise the service's playlist replaces a stale local copy, and the list
                // adapter is switched to it too.
                activity.playlist = newPl;
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoResume(false);
                Audio60087.isCacheDebugEnabled();
                PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(newPl);
                }
            }
            Audio60087.isCacheDebugEnabled();

            /* Run the pending initial synchronization. */
            if (activity.initialSyncPending) {
                // The pending initial sync runs only after the playlist above is settled, and only
                // when a playlist exists.
                Audio60087.playFirstTrack(activity);
                Audio60087.clearPendingPlaylistSync(activity);
            }
        }

        // Runs even without a playlist, so the action bar reflects the bound service.
        Audio60087.updateIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Android calls this when the service connection is lost, not on a normal unbind.
        activity.serviceBound = false;
    }
}

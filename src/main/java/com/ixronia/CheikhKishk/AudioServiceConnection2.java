package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists once the binding
 * arrives.
 */
final class AudioServiceConnection2 implements ServiceConnection
{
	final Audio60112 activity;

	AudioServiceConnection2(Audio60112 activity)
	{
		this.activity = activity;
	}

	/** 
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder must be a ServiceBinder holding an AudioService, or this cast throws.
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;

		activity.refreshSeekBar();

		Audio60112 normalAccess = this.activity;
		Audio60112.access$3900();

		if (activity.audioService.getState() == PlayerState.Paused)
		{
			Audio60112.access$6400(activity);
		}

		// audioService was just assigned, so only a null playlist skips the sync.
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();

			// An empty service playlist is treated the same as none.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				// The service has no playlist yet, so hand it ours
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setOwner(Audio60112.access$4600());
			}
			else
			{
				// Take over the service's playlist when it matches ours
				if (activity.playlist.matches(servicePlaylist))
				{
					// The activity now shares the service's instance, so both sides act on one
					// list. The adapter is repointed to match.
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setOwner(Audio60112.access$4600());

					Audio60112 normalAccess2 = this.activity;
					Audio60112.access$4600();

					PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();

					if (playlistAdapter != null)
					{
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			}

			Audio60112 normalAccess2 = this.activity;
			Audio60112.access$4600();

			// Pending sync runs only after the service playlist is settled.
			if (activity.pendingPlaylistSync)
			{
				Audio60112.access$7200(activity);
				Audio60112.access$7300(activity);
			}
		}

		Audio60112.access$6700(activity);
	}

	/** 
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// Only the flag is cleared. audioService keeps its last reference.
		activity.serviceBound = false;
	}
}

/*
 * Binds Audio60200 to the playback service and reconciles playlists once connected. On connect it
 * stores the service, refreshes the seek bar and starts the blink ticker when paused. It then
 * either hands the service the activity's playlist, if the service has none or an empty one, or
 * adopts the service's playlist when it is the same, also pointing the list adapter at it. A
 * pending needsSync then plays track 0, and the shuffle and repeat indicators are refreshed last.
 */
package com.ixronia.CheikhKishk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio60200ServiceConnection implements ServiceConnection
{
	final Audio60200 activity;

	Audio60200ServiceConnection(Audio60200 activity)
	{
		this.activity = activity;
	}

	/** 
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;

		activity.refreshSeekBar();

		if (activity.audioService.getState() == PlayerState.Paused)
		{
			activity.blinkTicker.start();
		}

		// The getState call above already dereferenced audioService, so only a null activity
		// playlist skips this block, and the needsSync handling with it.
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();

			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				// The service has no playlist yet, so hand it ours
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.updatePlaylist();
				activity.audioService.setAutoResume(false);
			}
			else
			{
				// Take over the service's playlist when it matches ours
				if (activity.playlist.isSamePlaylist(servicePlaylist))
				{
					activity.playlist = servicePlaylist;
					activity.audioService.updatePlaylist();
					activity.audioService.setAutoResume(false);

					PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();

					if (playlistAdapter != null)
					{
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			}

			if (activity.needsSync)
			{
				activity.playTrack(0);
				activity.needsSync = false;
			}
		}

		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/** 
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		activity.serviceBound = false;
	}
}

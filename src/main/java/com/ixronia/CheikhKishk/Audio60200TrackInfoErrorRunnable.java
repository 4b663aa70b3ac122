/*
 * Fallback end of a track-info request. It clears the progress dialog, the pending item and
 * infoTask, fills the fields from the item alone and opens the info dialog, leaving the activity
 * in the same state as the metadata path.
 */
package com.ixronia.CheikhKishk;

/**
 * Used when track info can't be read. It opens dialog 2 with only the item's title and genre, with
 * other fields blank.
 */
final class Audio60200TrackInfoErrorRunnable implements Runnable
{
	final Audio60200 audio;
	final AudioItem item;

	Audio60200TrackInfoErrorRunnable(Audio60200 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// The same cleanup as the metadata callback runs first, so no request stays pending.
		audio.removeDialog(3);
		this.audio.pendingItem = null;
		this.audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		this.audio.trackInfoScrollY = 0;
		// The flag is set before showDialog, as on the metadata path.
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		// The event label tells this path apart from the metadata one.
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

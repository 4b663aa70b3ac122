/*
 * Error path of the track-info request, matching Audio60109TrackInfoCallback with null metadata.
 * The difference is that the info task is cleared before the fields are set.
 */
package com.ixronia.CheikhKishk;

/**
 * Used when track info can't be read. It opens dialog 2 with only the item's title and genre, with
 * other fields blank.
 */
final class Audio60109TrackInfoErrorRunnable implements Runnable
{
	final Audio60109 audio;
	final AudioItem item;

	Audio60109TrackInfoErrorRunnable(Audio60109 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio60109.clearPendingItem(this.audio);
		Audio60109.clearInfoTask(this.audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio60109.clearInfoScrollY(this.audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		// The third argument separates this path from the MediaMetadata one in analytics.
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

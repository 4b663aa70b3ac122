/*
 * Fallback for Audio60112's track info when details cannot be loaded: it removes dialog 3, clears
 * the pending item and task, fills the fields with only the item's title and description, resets
 * the scroll and shows dialog 2.
 */
package com.ixronia.CheikhKishk;

final class ShowTrackInfoErrorTask implements Runnable
{
	final Audio60112 audio;
	final AudioItem item;

	ShowTrackInfoErrorTask(Audio60112 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		this.audio.trackInfoItem = null;
		this.audio.trackInfoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		this.audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

/*
 * Fills Audio60112's track-info fields from loaded media metadata for one item and shows dialog 2,
 * after removing dialog 3 and clearing trackInfoItem and trackInfoTask. With a null result,
 * artist, album and year become empty strings; the stream status text is always cleared, and the
 * description comes from the item.
 */
package com.ixronia.CheikhKishk;

final class ShowMediaMetadataCallback implements MediaMetadataCallback
{
	final Audio60112 audio;
	final AudioItem item;

	ShowMediaMetadataCallback(Audio60112 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	/**
	 * @see com.ixronia.CheikhKishk.MediaMetadataCallback#onMetadataLoaded(com.ixronia.CheikhKishk.MediaMetadata)
	 */
	@Override
	public final void onMetadataLoaded(MediaMetadata result)
	{
		audio.removeDialog(3);
		this.audio.trackInfoItem = null;

		audio.trackInfoTitle = this.item.getTitle();

		if (result != null)
		{
			audio.trackInfoArtist = result.getArtist();
			audio.trackInfoAlbum = result.getAlbum();
			audio.trackInfoYear = result.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		this.audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;
		this.audio.trackInfoTask = null;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}

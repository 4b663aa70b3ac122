package com.ixronia.CheikhKishk;

/**
 * Used when track info can't be read. It opens dialog 2 with only the item's title and genre, with
 * other fields blank.
 */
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
		Audio60112.access$4400(this.audio);
		Audio60112.access$5100(this.audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoGenre = item.getGenre();
		Audio60112.access$4800(this.audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

/*
 * Fills Audio60200's track-info fields from a stream info result for one item, then shows dialog 2
 * after removing dialog 3 and clearing pendingItem and infoTask. A usable result puts the song
 * title under the item title and builds a status block of online state, current and unique
 * listeners, peak, max and bitrate, one per line; null or the empty result keeps only the item
 * title and leaves the status empty.
 */
package com.ixronia.CheikhKishk;

final class Audio60200StreamInfoCallback implements StreamInfoCallback
{
	final Audio60200 audio;
	final AudioItem item;

	Audio60200StreamInfoCallback(Audio60200 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	/**
	 * @see com.ixronia.CheikhKishk.StreamInfoCallback#onStreamInfo(com.ixronia.CheikhKishk.StreamInfo)
	 */
	@Override
	public final void onStreamInfo(StreamInfo result)
	{
		audio.removeDialog(3);
		this.audio.pendingItem = null;

		// Identity check: only the exact object returned by StreamInfo.empty() is rejected, not an
		// equal copy.
		if (result != null && result != StreamInfo.empty())
		{
			final String newLine = System.getProperty("line.separator");

			if (result.getSongTitle().length() > 0)
			{
				// Example: item "A" with song "B" gives "A", a blank line, then "B".
				audio.trackInfoTitle = item.getTitle() + newLine + newLine + result.getSongTitle();
			}
			else
			{
				audio.trackInfoTitle = item.getTitle();
			}

			StringBuilder sb = new StringBuilder();

			// Any nonzero status counts as online.
			if (result.getStatus() != 0)
			{
				sb.append(audio.getString(R.string.metadata_status_online));
			}
			else
			{
				sb.append(audio.getString(R.string.metadata_status_offline));
			}

			sb.append(newLine);
			sb.append(audio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), 
									  result.getUniqueListeners()));
			sb.append(newLine);
			sb.append(audio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()));
			sb.append(newLine);
			sb.append(audio.getString(R.string.metadata_max_listeners, result.getMaxListeners()));
			sb.append(newLine);
			sb.append(audio.getString(R.string.metadata_bitrate, result.getBitrate()));
			audio.trackInfoShoutcast = sb.toString();
		}
		else
		{
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}

		audio.trackInfoArtist = "";	
		audio.trackInfoAlbum = "";	
		audio.trackInfoYear = "";	
		audio.trackInfoDescription = item.getDescription();	

		this.audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;
		this.audio.infoTask = null;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}

/*
 * Turns stream information for one item into the owner's track info fields, then removes dialog 3
 * and shows dialog 2. With no info (null or StreamInfo.empty()), only the item title is used and
 * the stream text is blank. Otherwise the song title is added under the item title and a
 * multi-line summary of status, listeners and bitrate is built. Artist, album and year are always
 * blank here.
 */
package com.ixronia.CheikhKishk;

final class TrackInfoListener
    implements StreamInfoCallback
{

    final Audio60213 owner;
    final AudioItem item;

    TrackInfoListener(Audio60213 audio60213, AudioItem audioitem)
    {
        owner = audio60213;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        owner.removeDialog(3);
        owner.gettingTrackInfoItem = null;
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else
        {
            String s = System.getProperty("line.separator");
            // A song line is added only for a non-empty song title; for example, item "Radio" and
            // song "X" give "Radio", a blank line, then "X".
            if(streaminfo.getSongTitle().length() > 0)
                owner.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                owner.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            String s1;
            // Any non-zero status counts as online.
            if(streaminfo.getStatus() != 0)
                s1 = owner.getString(R.string.metadata_status_online);
            else
                s1 = owner.getString(R.string.metadata_status_offline);
            // Parts are joined with the platform line separator: status first, then current and
            // unique listeners in one formatted line, then peak listeners, max listeners and
            // bitrate on separate lines.
            owner.trackInfoShoutcast = stringbuilder.append(s1).append(s).append(owner.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(owner.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(owner.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(owner.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoTask = null;
        owner.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}

/*
 * The completion callback for a metadata lookup on one AudioItem. It closes the loading dialog,
 * copies the title, description and metadata fields into the activity's trackInfo fields and
 * resets the scroll position. It then opens the info dialog and logs an analytics event.
 */
package com.ixronia.CheikhKishk;

/**
 * Fills the track-info fields from media metadata and swaps progress dialog 3 for info dialog 2.
 */
final class Audio60222TrackInfoCallback
    implements MediaMetadataCallback
{

    final Audio60222 owner;
    final AudioItem item;

    Audio60222TrackInfoCallback(Audio60222 audio60222, AudioItem audioitem)
    {
        owner = audio60222;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata mediametadata)
    {
        owner.removeDialog(3);
        // trackInfoItem and trackInfoLoaderTask are cleared so the lookup counts as finished. The
        // track-info cancel listener acts only while trackInfoLoaderTask is set.
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.getTitle();
        // Null metadata clears artist, album and year so that values from an earlier track cannot
        // show.
        if(mediametadata != null)
        {
            owner.trackInfoArtist = mediametadata.getArtist();
            owner.trackInfoAlbum = mediametadata.getAlbum();
            owner.trackInfoYear = mediametadata.getYear();
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // This source has no stream block, so it is always blank.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // The scroll position resets to the top, so a new track's info does not open partway down
        // the text.
        owner.trackInfoScrollY = 0;
        // The dialog cancel listener clears this flag again.
        owner.showingTrackInfo = true;
        owner.trackInfoLoaderTask = null;
        owner.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}

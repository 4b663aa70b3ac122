package com.ixronia.CheikhKishk;

/** This is a MediaMetadataCallback which displays the metadata returned by a
 *  MetadataTask in the track info dialog.
 */
final class MetadataResultListener implements
    MediaMetadataCallback
{
    final Audio60087 activity;
    final AudioItem item;

    /** Constructs a new MetadataResultListener class with the given
     *  activity and AudioItem.
     */
    MetadataResultListener(Audio60087 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata obj) {
        /* Dismiss the progress dialog. */
        activity.removeDialog(3);
        Audio60087.clearPendingItem(activity);

        // The title always comes from the item. Only the artist, album and year come from the
        // file.
        activity.trackInfoTitle = item.getTitle();
        // A null result clears the fields rather than keeping the values of an earlier track.
        if (obj != null) {
            activity.trackInfoArtist = obj.getArtist();
            activity.trackInfoAlbum = obj.getAlbum();
            activity.trackInfoYear = obj.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Local files have no stream status, so the Shoutcast text is cleared.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        Audio60087.clearInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Audio60087.clearInfoTask(activity);
        activity.showDialog(2);

        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}

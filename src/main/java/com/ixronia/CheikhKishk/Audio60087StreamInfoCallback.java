/*
 * Fills the activity's trackInfo fields from a StreamInfo result for one AudioItem, then shows the
 * track-info dialog. The title always begins with the item's title, and the listener block is
 * built only when metadata exists. Artist, album and year are always emptied, and the description
 * always comes from the item. The progress dialog is removed before any field is set.
 */
package com.ixronia.CheikhKishk;

/** Completes a StreamInfo request by displaying the result. */
final class Audio60087StreamInfoCallback implements
    StreamInfoCallback
{
    final Audio60087 activity;
    final AudioItem item;

    /** Constructs a new Audio60087StreamInfoCallback class with the given activity
     *  and AudioItem.
     */
    Audio60087StreamInfoCallback(Audio60087 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo obj) {
        /* Dismiss the progress dialog. */
        activity.removeDialog(3);
        // Called right after the progress dialog is removed, in the same order as the other info
        // result handlers.
        Audio60087.clearPendingItem(activity);

        // On Android the separator is "\n", so a title and song read "Station\n\nSong" with a
        // blank line between.
        String newline = System.getProperty("line.separator");

        // Identity comparison: only null or the shared empty instance count as no stream metadata.
        if (obj == null || obj == StreamInfo.empty()) {
            /* No stream metadata; title is the track name. */
            activity.trackInfoTitle = item.getTitle();
            // Emptied so a listener block from an earlier stream is not shown with this one.
            activity.trackInfoShoutcast = "";
        } else {
            /* Set up the strings for the metadata display. */
            if (obj.getSongTitle().length() > 0) {
                /* track name and song title */
                activity.trackInfoTitle = item.getTitle()+newline+newline+
                    obj.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Lists status, listeners, peak, maximum and bitrate, one per line. Any non-zero
            // status reads as online.
            activity.trackInfoShoutcast =
                ((obj.getStatus() != 0)?
                    activity.getString(R.string.metadata_status_online):
                    activity.getString(R.string.metadata_status_offline))+
                newline+
                activity.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(obj.getCurrentListeners()),
                    Integer.valueOf(obj.getUniqueListeners()))+
                newline+
                activity.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(obj.getPeakListeners()))+
                newline+
                activity.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(obj.getMaxListeners()))+
                newline+
                activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(obj.getBitrate()));
        }
        // Stream results carry no artist, album or year, so these are cleared and no earlier
        // values remain.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // Taken from the item for both stream and non-stream results.
        activity.trackInfoDescription = item.getDescription();

        /* Display the metadata. */
        Audio60087.clearInfoScrollY(activity);
        // The dialog listeners reset this flag when the info dialog is cancelled or a button is
        // clicked.
        activity.showingTrackInfo = true;
        Audio60087.clearInfoTask(activity);
        // Shown last, once every trackInfo field holds the new values.
        activity.showDialog(2);

        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}

package com.ixronia.CheikhKishk;

/** This is a Runnable which displays the track info without metadata when the
 *  AssetFileDescriptor for the track could not be used.
 */
final class MetadataErrorRunnable implements Runnable {
    final Audio60087 activity;
    final AudioItem item;

    /** Constructs a new MetadataErrorRunnable class with the given
     *  activity and AudioItem.
     */
    MetadataErrorRunnable(Audio60087 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        /* Dismiss the progress dialog. */
        activity.removeDialog(3);
        Audio60087.clearPendingItem(activity);

        // The timer is cancelled before the fields are filled. The display matches the success
        // path but shows only the title and details.
        Audio60087.clearInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio60087.clearInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);

        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

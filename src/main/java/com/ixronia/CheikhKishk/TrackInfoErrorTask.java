/*
 * Fallback for when track info cannot be read: removes dialog 3, clears the pending request and
 * fills the info fields from the item alone. Artist, album, year and stream text are left blank,
 * then dialog 2 is shown and an error analytics event is recorded.
 */
package com.ixronia.CheikhKishk;

final class TrackInfoErrorTask
    implements Runnable
{

    final Audio60213 owner;
    final AudioItem item;

    TrackInfoErrorTask(Audio60213 audio60213, AudioItem audioitem)
    {
        owner = audio60213;
        item = audioitem;
    }

    public final void run()
    {
        owner.removeDialog(3);
        owner.gettingTrackInfoItem = null;
        // Unlike the listeners, the task is cleared here before the fields are filled.
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // Resetting the saved scroll makes ScrollToTask return the view to y 0.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

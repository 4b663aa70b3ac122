/*
 * Four plain constants. Only LIVE returns true from isLiveStream, which SetRingtoneService uses to
 * refuse a stream.
 */
package com.ixronia.CheikhKishk;

/**
 * Kind of a track, as named in the AudioNNNNN_track_types arrays: a file under the playlist's
 * asset folder, an audio file on a server, a live stream, or an .m3u list that expanding replaces
 * with the tracks it names.
 */
public enum TrackType {
    ASSET, REMOTE, LIVE, PLAYLIST;

    public boolean isLiveStream() {
        return this == LIVE;
    }
}

/*
 * Three repeat choices. In Playlist.next, only ALL_TRACKS lets a track's end wrap to the start.
 */
package com.ixronia.CheikhKishk;

/** What plays after a track ends. */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}

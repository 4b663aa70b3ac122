/*
 * Play order. SHUFFLE only takes effect once Playlist.shuffle() runs.
 */
package com.ixronia.CheikhKishk;

/** Play order of a playlist. */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}

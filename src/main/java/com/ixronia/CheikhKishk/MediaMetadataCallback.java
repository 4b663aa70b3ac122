/*
 * A one-method listener that a background tag reader calls with its result.
 */
package com.ixronia.CheikhKishk;

/** Receives the tags that a track-info task read from a file. */
public interface MediaMetadataCallback {
    void onMetadataLoaded(MediaMetadata metadata);
}

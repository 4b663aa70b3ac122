/*
 * A single value, which PodcastPreferences always returns.
 */
package com.ixronia.CheikhKishk;

/** How the screens ask AudioService to play: it streams. */
public enum PlayerType {
    STREAM
}

/*
 * Four player states, and PlaylistAdapter marks the current row only for Playing and Paused.
 */
package com.ixronia.CheikhKishk;

/** State of AudioService's player, sent by name in its STATE_CHANGED broadcast. */
public enum PlayerState {
    Preparing, Playing, Paused, Stopped
}

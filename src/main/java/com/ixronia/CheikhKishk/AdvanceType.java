/*
 * Two constants only, with no fields or methods of their own.
 */
package com.ixronia.CheikhKishk;

/** Why a playlist moves to its next track: a user's tap or a track's end. */
public enum AdvanceType {
    MANUAL, AUTOMATIC
}

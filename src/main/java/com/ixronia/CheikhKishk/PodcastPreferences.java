/*
 * Always returns STREAM, whatever the Context, since there is only one player type.
 */
package com.ixronia.CheikhKishk;

import android.content.Context;

/** The player settings; there is one player type. */
public final class PodcastPreferences {
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}

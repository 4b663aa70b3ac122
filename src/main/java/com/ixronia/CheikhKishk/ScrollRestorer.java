/*
 * Runnable for the Audio60222 screen that, once posted, scrolls the given ScrollView back to the
 * vertical position kept in the screen's trackInfoScrollY.
 */
package com.ixronia.CheikhKishk;

import android.widget.ScrollView;

final class ScrollRestorer
    implements Runnable
{

    /**
     * The offset is read from the owner when run() executes, so a value saved after construction
     * still applies.
     */
    final Audio60222 owner;
    final ScrollView scrollView;

    ScrollRestorer(Audio60222 audio60222, ScrollView scrollview)
    {
        owner = audio60222;
        scrollView = scrollview;
    }

    public final void run()
    {
        // Restores the saved vertical offset. The horizontal offset is always 0.
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}

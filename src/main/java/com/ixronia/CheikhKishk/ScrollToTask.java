/*
 * Restores the owner's saved vertical scroll, trackInfoScrollY, on the given scroll view, with x
 * fixed at 0.
 */
package com.ixronia.CheikhKishk;

import android.widget.ScrollView;

final class ScrollToTask
    implements Runnable
{

    final Audio60213 owner;
    final ScrollView scrollView;

    ScrollToTask(Audio60213 audio60213, ScrollView scrollview)
    {
        owner = audio60213;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}

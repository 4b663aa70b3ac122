package com.ixronia.CheikhKishk;

final class Audio60222ToggleVisibilityTask
    implements Runnable
{

    final Audio60222 owner;

    Audio60222ToggleVisibilityTask(Audio60222 audio60222)
    {
        owner = audio60222;
    }

    /**
     * Each run flips the time view between VISIBLE (0) and INVISIBLE (4), using trackInfoPending
     * as the toggle. Nothing happens while the view is null.
     */
    public final void run()
    {
        if(owner.timeCurrentView != null)
        {
            if(owner.trackInfoPending)
                owner.timeCurrentView.setVisibility(0);
            else
                owner.timeCurrentView.setVisibility(4);
            owner.trackInfoPending = !owner.trackInfoPending;
        }
    }
}

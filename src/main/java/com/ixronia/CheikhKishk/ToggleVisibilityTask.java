package com.ixronia.CheikhKishk;

final class ToggleVisibilityTask
    implements Runnable
{

    final Audio60213 owner;

    ToggleVisibilityTask(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    /**
     * Each run flips the time view between VISIBLE (0) and INVISIBLE (4), so repeated posts make
     * it blink. Nothing happens while the view is null.
     */
    public final void run()
    {
        if(owner.timeCurrentView != null)
        {
            if(owner.loadPending)
                owner.timeCurrentView.setVisibility(0);
            else
                owner.timeCurrentView.setVisibility(4);
            owner.loadPending = !owner.loadPending;
        }
    }
}

package com.ixronia.CheikhKishk;

import android.view.View;

final class ToggleVisibilityTask
    implements Runnable
{

    final Audio60213 owner;

    ToggleVisibilityTask(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    /**
     * Each run flips the time view between VISIBLE and INVISIBLE, so repeated posts make
     * it blink. Nothing happens while the view is null.
     */
    public final void run()
    {
        if(owner.timeCurrentView != null)
        {
            if(owner.blinkVisible)
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            else
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}

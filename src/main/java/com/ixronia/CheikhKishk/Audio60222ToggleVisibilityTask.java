/*
 * A Runnable that blinks Audio60222's elapsed-time view by flipping its visibility on each run.
 */
package com.ixronia.CheikhKishk;

import android.view.View;

final class Audio60222ToggleVisibilityTask
    implements Runnable
{

    final Audio60222 owner;

    Audio60222ToggleVisibilityTask(Audio60222 audio60222)
    {
        owner = audio60222;
    }

    /**
     * Each run flips the time view between VISIBLE and INVISIBLE, using blinkVisible
     * as the toggle. Nothing happens while the view is null.
     */
    public final void run()
    {
        if(owner.timeCurrentView != null)
        {
            if(owner.blinkVisible)
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            else
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag is flipped after it is applied. With blinkVisible true, the view is shown
            // on this run, hidden on the next and shown again after that.
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}

/*
 * Starts an animation on a View held only weakly, so a posted runnable does not keep the View
 * alive.
 */
package com.ixronia.CheikhKishk;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/** Starts an animation on a weakly referenced View unless the View is gone. */
final class AnimationRunnable implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationRunnable(View view, Animation animation) {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View)viewRef.get();
        Animation animation = this.animation;
        // A collected or GONE View is skipped, but an INVISIBLE one still gets the animation.
        if (view != null && animation != null &&
            view.getVisibility() != View.GONE)
        {
            view.startAnimation(animation);
        }
    }
}

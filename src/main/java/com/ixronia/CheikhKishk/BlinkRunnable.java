package com.ixronia.CheikhKishk;

import android.view.View;

/**
 * Each run toggles the current-time view, and blinkVisible holds the state to apply next, so
 * repeated posting makes it blink.
 */
final class BlinkRunnable implements Runnable {
    final Audio60087 activity;

    BlinkRunnable(Audio60087 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        /* Blink the track time. */
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The state flips only when the view exists.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

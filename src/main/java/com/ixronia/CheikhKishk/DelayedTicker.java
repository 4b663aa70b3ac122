package com.ixronia.CheikhKishk;

import android.os.Handler;
import android.os.Looper;

/** Runs its Runnable on the main thread every half second from start() until stop(). */
public final class DelayedTicker implements Runnable {
    private static final long INTERVAL_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public DelayedTicker(Runnable tick) {
        this.tick = tick;
    }

    public void start() {
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        tick.run();
        handler.postDelayed(this, INTERVAL_MS);
    }
}

package com.ixronia.CheikhKishk;

/** A track-info lookup running in the background, which a screen cancels when it goes. */
public interface BackgroundTask {
    boolean cancel(boolean mayInterruptIfRunning);
}

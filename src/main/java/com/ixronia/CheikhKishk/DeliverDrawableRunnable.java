/*
 * Carries a Drawable that the loader thread has just read from the icon array over to the main
 * handler, and run passes it to the request's target.
 */
package com.ixronia.CheikhKishk;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable {
    final LoaderRunnable task;
    final LoadRequest request;
    final Drawable drawable;

    /** Constructs a DeliverDrawableRunnable with the given class, LoadRequest,
     *  and Drawable.
     */
    DeliverDrawableRunnable(LoaderRunnable task, LoadRequest request,
        Drawable drawable)
    {
        this.task = task;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        // The target is read when run executes, so clearing request.target after posting cancels
        // the delivery.
        if (request.target != null) {
            request.target.onDrawableLoaded(drawable);
        }
    }
}

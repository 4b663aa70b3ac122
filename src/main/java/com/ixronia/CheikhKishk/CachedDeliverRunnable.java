/*
 * LoaderRunnable posts this to the main handler when the resource ID is already cached, and run
 * then hands the cached Drawable to the request's target.
 */
package com.ixronia.CheikhKishk;

import android.graphics.drawable.Drawable;

final class CachedDeliverRunnable implements Runnable {
    final LoaderRunnable task;
    final LoadRequest request;

    /** Constructs a CachedDeliverRunnable with the given class and
     *  LoadRequest.
     */
    CachedDeliverRunnable(LoaderRunnable task, LoadRequest request) {
        this.task = task;
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.target != null) {
            // The cache is read at run time rather than at post time, so an entry evicted in
            // between yields null and nothing is delivered.
            Drawable drawable = task.loader.cache.get(request.resourceId);
            if (drawable != null) {
                request.target.onDrawableLoaded(drawable);
            }
        }
    }
}

package com.ixronia.CheikhKishk;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/** LoaderRunnable is a class whose run method is run in the DrawableLoader's
 *  loader thread.
 *  <p>
 *  This class is pretty highly coupled to DrawableLoader and therefore it is
 *  not intended to be used on its own.
 */
final class LoaderRunnable implements Runnable {
    final DrawableLoader loader;

    /** Constructs a LoaderRunnable with the given class. */
    private LoaderRunnable(DrawableLoader loader) {
        this.loader = loader;
    }

    LoaderRunnable(DrawableLoader loader, byte marker) {
        this(loader);
    }

    @Override
    public final void run() {
        LoadRequest request = null;
        /* This loads all Drawables in the queue and sends them to
         * DrawableTargets.
         */
        synchronized (this) {
            // Each request is removed before it is processed, so a skipped request is dropped, not
            // retried.
            while (loader.queue.size() > 0) {
                request = (LoadRequest)loader.queue.remove(0);
                if (request != null) {
                    /* Check cache. */
                    if (loader.cache.contains(request.resourceId) &&
                        loader.cache.get(request.resourceId) != null)
                    {
                        /* Load from cache, and post for delivery. */
                        loader.mainHandler.post(new CachedDeliverRunnable(this, request));
                    } else {
                        /* Load from the Resources and cache it, then
                         * post for delivery.
                         */
                        Context context = null;
                        TypedArray iconArray = null;
                        // do/while(false) lets each break skip straight to the next request.
                        do {
                            /* Ensure the context and icon array are
                             * available.
                             */
                            context = null;
                            if (loader.contextRef != null) {
                                context = (Context)(loader.contextRef.get());
                            }
                            iconArray = null;
                            if (loader.iconArrayRef != null) {
                                iconArray = (TypedArray)(loader.iconArrayRef.get());
                            }
                            // The icon array is weakly held. If it was collected, it is reloaded
                            // from the context's Resources.
                            if (iconArray == null) {
                                if (context == null) {
                                    /* The context is not available.
                                     * Skip to the next request.
                                     */
                                    break;
                                }
                                loader.reloadIcons(context.getResources());
                                iconArray = null;
                                if (loader.iconArrayRef != null) {
                                    iconArray = (TypedArray)loader.iconArrayRef.get();
                                }
                            }

                            if (context == null || iconArray == null) {
                                /* Still not available, skip. */
                                break;
                            }

                            // resourceId is used as an index into the icon array. An index equal
                            // to length() is also skipped, so for 10 icons only 0 to 9 are read.
                            if (request == null ||
                                request.resourceId < 0 ||
                                request.resourceId >= 0x00ffffff ||
                                request.resourceId >= iconArray.length())
                            {
                                /* skip to the next request. */
                                break;
                            }

                            try {
                                Drawable drawable =
                                    iconArray.getDrawable(request.resourceId);
                                // A null drawable is neither cached nor delivered, and the target
                                // gets no callback.
                                if (drawable != null) {
                                    /* Drawable was acquired, place it in the
                                     * cache and deliver.
                                     */
                                    loader.cache.put(request.resourceId, drawable);
                                    // Cached first, so later requests for this index take the
                                    // cache path. Delivery uses this loaded instance directly.
                                    loader.mainHandler.post(
                                        new DeliverDrawableRunnable(this, request, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                                /* do nothing; skip to next request. */
                            }
                        } while (false);
                    }
                }
            }
        }
    }
}

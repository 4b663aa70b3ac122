package com.ixronia.CheikhKishk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/** This class implements a DrawableCache by wrapping an LruCache. The cache is
 *  implemented as a Bitmap cache; Drawables are converted to Bitmaps for caching
 *  and when called, Bitmap objects are retrieved and returned as Drawables.
 */
public final class LruDrawableCache implements DrawableCache {
    private final LruCache lruCache;
    private WeakReference contextRef = null;

    /** Constructs an LruDrawableCache with the specified Context. */
    public LruDrawableCache(Context context) {
        // Picasso's LruCache(Context) chooses its size from the device's available memory.
        lruCache = new LruCache(context);
        // Weak, so the cache does not pin the Context. Once the Context is gone, get() returns
        // null even for cached bitmaps.
        contextRef = new WeakReference(context);
    }

    /** Gets the Drawable with the specified ID from the cache, or null if not
     *  present.
     */
    @Override
    public final Drawable get(int resourceId) {
        // Keys are the decimal string of the ID, so 42 becomes "42". put() and contains() use the
        // same form.
        Bitmap bmp = (Bitmap)lruCache.get(Integer.toString(resourceId));
        Context context = null;
        Resources resources = null;
        if (contextRef != null) {
            context = (Context)contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        // Each hit wraps the shared Bitmap in a new BitmapDrawable, so callers get separate
        // drawable state over the same pixels.
        return (bmp != null && resources != null)?
                (new BitmapDrawable(resources, bmp)): null;
    }

    /** Puts a Drawable into the cache with the specified ID. */
    @Override
    public final void put(int resourceId, Drawable drawable) {
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable)drawable).getBitmap();
        } else {
            /* Create the Bitmap and rasterize the Drawable to it. */
            int width = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1. The size is clamped to 1 pixel
            // because createBitmap rejects zero or negative sizes.
            width = (width <= 0)? 1: width;
            int height = drawable.getIntrinsicHeight();
            height = (height <= 0)? 1: height;
            bmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // Bounds must cover the bitmap, because the default bounds are empty and draw() would
            // paint nothing.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        // A BitmapDrawable without a bitmap leaves the cache unchanged.
        if (bmp != null) {
            lruCache.set(Integer.toString(resourceId), bmp);
        }
    }

    /** Returns true if the cache contains a Drawable with the specified ID. */
    @Override
    public final boolean contains(int resourceId) {
        // This lookup and a later get() are separate, so an entry may be evicted in between.
        return (lruCache.get(Integer.toString(resourceId)) != null);
    }
}

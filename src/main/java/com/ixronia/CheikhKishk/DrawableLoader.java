package com.ixronia.CheikhKishk;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** This class loads Drawables from resource array files in a thread. */
public final class DrawableLoader {
    final DrawableCache cache;
    /**
     * Created on the constructing thread, which must have a Looper. Loaded results are posted back
     * to that thread.
     */
    final Handler mainHandler = new Handler();
    /**
     * Holds LoadRequest objects, which LoaderRunnable removes from the front.
     */
    final ArrayList queue;

    final LoaderRunnable loaderTask = new LoaderRunnable(this, (byte) 0);
    WeakReference contextRef = null;
    /**
     * Weakly held, so the TypedArray may vanish at any time. LoaderRunnable then reloads it
     * through reloadIcons().
     */
    WeakReference iconArrayRef = null;
    private int iconArrayId = 0;
    Thread loaderThread = new Thread(loaderTask);

    /** Creates a new DrawableLoader with the provided DrawableCache and a
     *  default icon array ID.
     *
     *  @param cache
     *      A class implementing a DrawableCache.
     *  @param context
     *      A Context which is held on a weak reference and used to get the
     *      default icon array.
     */
    DrawableLoader(DrawableCache cache, Context context) {
        this.cache = cache;
        queue = new ArrayList();

        // Kept so reloadIcons() can obtain the same array again.
        iconArrayId = R.array.activity_000_icons;

        contextRef = new WeakReference(context);
        Resources res = context.getResources();
        if (res != null) {
            iconArrayRef = new WeakReference(
                res.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /** Recycles any icons held in a TypedArray.
     *  @see android.content.res.TypedArray#recycle()
     */
    public final void recycleIcons() {
        if (iconArrayRef != null) {
            TypedArray ta = (TypedArray)iconArrayRef.get();
            if (ta != null) {
                // A recycled TypedArray must not be read again.
                ta.recycle();
            }
        }
    }

    /** Recycles and reloads the icon array from the given Resources. */
    public final void reloadIcons(Resources resources) {
        recycleIcons();
        if (resources != null) {
            iconArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
        }
    }
}

package com.ixronia.CheikhKishk;

import android.graphics.drawable.Drawable;

/** This interface defines the cache which holds loaded Drawables. */
public interface DrawableCache {
    /** Gets a Drawable with the specified resource ID, if present. */
    public Drawable get(int resourceId);

    /** Puts a Drawable with the specified resource ID in the cache. */
    public void put(int resourceId, Drawable drawable);

    /** Returns true if the cache contains a Drawable with the given resource ID
     *  present.
     */
    public boolean contains(int resourceId);
}

package com.ixronia.CheikhKishk;

import android.graphics.drawable.Drawable;

/** DrawableTarget receives the loaded Drawable when it becomes available. */
public interface DrawableTarget {
    /** This performs the display of the loaded Drawable. */
    public void onDrawableLoaded(Drawable result);
}

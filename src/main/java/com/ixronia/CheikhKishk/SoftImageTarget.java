package com.ixronia.CheikhKishk;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/** A SoftImageTarget is a target which displays the Drawable on a soft
 *  referenced ImageView whose tag still matches the expected tag.
 */
public final class SoftImageTarget implements DrawableTarget {
    /**
     * Soft reference, so a pending load does not stop the ImageView from being reclaimed.
     */
    private final SoftReference viewRef;
    private final int expectedTag;

    /** Constructs a new SoftImageTarget object with the given View and expected
     *  tag.
     */
    public SoftImageTarget(ImageView view, int expectedTag) {
        viewRef = new SoftReference(view);
        this.expectedTag = expectedTag;
    }

    /** Displays the Drawable on the target ImageView. */
    @Override
    public final void onDrawableLoaded(Drawable result) {
        ImageView image = (ImageView)viewRef.get();
        if (image != null) {
            Object tag = image.getTag();
            // A different tag means the view now expects another icon, so the stale result is
            // dropped.
            if (tag != null && (tag instanceof Integer) &&
                ((Integer)tag).intValue() == expectedTag)
            {
                // Clearing the tag makes any later delivery with the same tag be ignored.
                image.setTag(null);
                image.setImageDrawable(result);
            }
        }
    }
}

package com.ixronia.CheikhKishk;

/** A LoadRequest corresponds to a request to load an icon into a Drawable
 *  object and send it to a DrawableTarget.
 */
final class LoadRequest {
    /** The resource ID for this LoadRequest. */
    public int resourceId;

    /** The DrawableTarget for this LoadRequest. */
    public DrawableTarget target;

    /** The DrawableLoader to which this LoadRequest belongs. */
    final DrawableLoader loader;

    /** Constructs a new LoadRequest with the specified DrawableLoader. */
    private LoadRequest(DrawableLoader loader) {
        this.loader = loader;
    }

    /**
     * The byte is ignored. resourceId and target are set after construction, and a null target
     * means delivery skips it.
     */
    LoadRequest(DrawableLoader loader, byte marker) {
        this(loader);
    }
}

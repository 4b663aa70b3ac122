/*
 * Abstract contract for objects that handle a whole activity or one of its views, can be attached
 * into a view group with a listener, report whether they are enabled and expose a primary and a
 * secondary integer code.
 */
package com.ixronia.CheikhKishk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Something a screen may hand itself, or a view of its own, to handle. */
public abstract class ActivityHandler {
    public abstract boolean handle(Activity activity);

    protected abstract boolean isEnabled();

    protected abstract boolean handleView(Activity activity, View view);

    public abstract boolean attach(Activity activity, ViewGroup viewGroup, ActivityHandlerListener listener);

    protected abstract int getPrimaryCode();

    protected abstract int getSecondaryCode();
}

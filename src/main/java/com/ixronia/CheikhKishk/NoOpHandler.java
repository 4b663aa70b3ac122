package com.ixronia.CheikhKishk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** An ActivityHandler that does nothing. */
public final class NoOpHandler extends ActivityHandler {
    /** Does nothing; returns false. */
    @Override
    public final boolean handle(Activity activity) {
        // Returning false tells the caller the Activity was not handled. No state is touched.
        return false;
    }

    /** Always returns false. */
    @Override
    protected final boolean isEnabled() {
        // Disabled, which matches every other method reporting that nothing was done.
        return false;
    }

    /** Does nothing; returns false. */
    @Override
    protected final boolean handleView(Activity activity, View view) {
        return false;
    }

    /** Does nothing; returns false. */
    @Override
    public final boolean attach(Activity activity, ViewGroup viewGroup,
        ActivityHandlerListener item)
    {
        return false;
    }

    /** Returns 0. */
    @Override
    protected final int getPrimaryCode() {
        // Both codes are zero, so this handler carries no distinct code value.
        return 0;
    }

    /** Returns 0. */
    @Override
    protected final int getSecondaryCode() {
        return 0;
    }
}

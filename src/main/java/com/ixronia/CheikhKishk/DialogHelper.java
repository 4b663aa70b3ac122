package com.ixronia.CheikhKishk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/** Dialog 0 of every screen: a plain progress dialog. */
public final class DialogHelper {
    public static Dialog createDialog(Activity activity) {
        return new ProgressDialog(activity);
    }

    public static void prepareDialog(Dialog dialog) {
    }
}

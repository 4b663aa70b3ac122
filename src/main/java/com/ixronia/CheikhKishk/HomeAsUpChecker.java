/*
 * Decides once whether home-as-up applies and caches the answer, so later calls return it whatever
 * activity or value they pass.
 */
package com.ixronia.CheikhKishk;

import android.app.Activity;

public final class HomeAsUpChecker {
    private boolean checked;
    private boolean homeAsUp;
    public final boolean shouldUseHomeAsUp(Activity activity, String val) {
        if(!checked)
        {
            // For example, "none" with no parent activity gives false; any other value gives true
            // without asking MenuHelper.
            homeAsUp = !"none".equals(val) || MenuHelper.getParentActivityName(activity) != null;
            checked = true;
        }
        return homeAsUp;
    }
}

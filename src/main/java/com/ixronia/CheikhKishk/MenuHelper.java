/*
 * Static helpers that each screen calls for its action bar and menu. Only the Up handling and the
 * label lookup do real work, and the theme and item hooks are empty. handleMenuItem claims just
 * the home item, gets the parent's class name from the manifest through getParentActivityName, and
 * restarts that screen. Every other item returns false so the screen's own handler can take it.
 */
package com.ixronia.CheikhKishk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/** The action bar and menu parts that every screen shares. */
public final class MenuHelper {
    /** The app's label, which the share text names when no track plays. */
    public static String getAppName(Context context, int themeId) {
        // The label comes from the manifest's application entry, resolved through the package
        // manager and turned into a String.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getThemeId(Context context) {
        // The theme resource id declared for the whole application in the manifest.
        return context.getApplicationInfo().theme;
    }

    public static void setupActionBar(ActionBar actionBar, boolean showTitleOnly, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** The screens keep the app's theme, so there is nothing to apply. */
    public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
    }

    public static void refreshActionBar(ActionBar actionBar, int themeId) {
    }

    /** The screens' own menu holds every item. */
    public static void addCommonItems(MenuInflater inflater, Menu menu) {
    }

    /** Up returns to the screen's parent, the launcher; other items are the screen's own. */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        Intent intent = new Intent().setClassName(activity, getParentActivityName(activity));
        // CLEAR_TOP brings an existing instance of the parent forward and closes the screens above
        // it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // This screen also finishes, so Back does not return to it.
        activity.finish();
        return true;
    }

    /** The parent that the manifest names for the activity, or null. */
    public static String getParentActivityName(Activity activity) {
        try {
            // Flags 0 asks for no extra metadata, and parentActivityName is null when the manifest
            // names no parent.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0)
                .parentActivityName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

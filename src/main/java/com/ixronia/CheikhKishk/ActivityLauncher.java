/*
 * Starts screens for the caller, either from a ready Intent or from a class name resolved against
 * the application's package name. Activity subclasses are launched through
 * ActivityTracker.prepareLaunch followed by ActivityTracker.launch with an ActivityStarter. Any
 * other class is instantiated and each of its declared runIntent methods is invoked with the
 * caller. Of all the failures, only a class that cannot be found is reported to the user, as a
 * long Toast.
 */
package com.ixronia.CheikhKishk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    /** Launches the given Activity intent. */
    public static void launchActivity(Activity activity, Intent intent) {
        ActivityTracker.prepareLaunch();
        ActivityTracker.launch(activity, new ActivityStarter(activity, intent));
    }

    /** Launches the class with the given name in the application's package. */
    @SuppressWarnings("unchecked")
    public static void launchActivityByName(Activity activity, String name, String shortName) {
        String errMsg = "";
        // The name is relative to the package, joined with a dot; for example, package
        // "com.example" and name "Foo" give "com.example.Foo".
        name = activity.getPackageName()+"."+name;
        try {
            Class clazz = Class.forName(name);
            /* An Activity class is started with an Intent; any other class is
             * instantiated and its runIntent() methods are invoked.
             */
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(activity, clazz);
                // With CLEAR_TOP, if the activity already runs in the task, the activities above
                // it are closed instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityTracker.prepareLaunch();
                ActivityTracker.launch(activity, new ActivityStarter(activity, intent));
            } else {
                // This needs an accessible no-argument constructor; otherwise the exception is
                // caught below and nothing at all happens.
                Object activityObject = clazz.newInstance();
                Method[] methods = clazz.getDeclaredMethods();
                for (Method method: methods) {
                    String methodName = method.getName();
                    if (methodName.equals("runIntent")) {
                        try {
                            // Analytics is recorded only when the call returns normally; an
                            // exception thrown inside runIntent is swallowed and tracking is
                            // skipped.
                            method.invoke(activityObject, activity);
                            Analytics.trackActivity(shortName);
                        } catch (InvocationTargetException e) {
                            /* do nothing */
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            errMsg = "Unknown class '" + name + "' for '" + shortName +
                     "' activity.";
        } catch (InstantiationException e) {
            /* do nothing */
        } catch (IllegalAccessException e) {
            /* do nothing */
        }
        // errMsg stays empty unless the class lookup failed, so the other silent failures show no
        // Toast.
        if (errMsg.length() > 0) {
            Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Reads the activity's manifest entry through the package manager; if that lookup fails it returns
 * 0, which is never a valid resource id.
 */
package com.Welbelia.IrishCrochet.app;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class ThemeResolver {

    private ThemeResolver() {
    }

    /** Returns the theme resource the activity runs with: its own, else the application's. */
    public static int resolve(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

/*
 * Funnels every screen-to-screen start through one static call, which simply hands the intent to
 * the given activity.
 */
package com.Welbelia.IrishCrochet.app;

import android.app.Activity;
import android.content.Intent;

/** The one place the screens start other screens from. */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

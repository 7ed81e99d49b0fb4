package com.Welbelia.IrishCrochet.app;

import android.util.Log;

/**
 * STAND-IN for the analytics service, which is not part of this project: it records each event
 * it is given to the log and sends nothing anywhere.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void trackEvent(String category, String action) {
        Log.i("Analytics", category + " / " + action);
    }

    public static void trackEvent(String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }
}

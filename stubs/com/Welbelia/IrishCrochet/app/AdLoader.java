package com.Welbelia.IrishCrochet.app;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * STAND-IN for the ad service, which is not part of this project: it shows no ad and leaves the
 * screen's ad container empty and hidden.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adContainer) {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }
}

/*
 * Answers from the running SDK level alone: true only on API levels below 5, false on every newer
 * device.
 */
package com.Welbelia.IrishCrochet.app;

import android.os.Build;

public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /** WallpaperManager, which every wallpaper action uses, came with Android 2.0 (Eclair). */
    public static boolean isWallpaperUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}

/*
 * Static helpers decide between the chooser and the system wallpaper picker; the picker check
 * needs the context that AndromoActivity.onCreate stores here.
 */
package com.Welbelia.IrishCrochet.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Chooses how a photo becomes the wallpaper when the screens cannot hand it to another app. */
public final class WallpaperHelper {
    /** Set by every screen as it starts, so that the picker can be looked up. */
    static Context context;

    private WallpaperHelper() {
    }

    /** The "Set picture as" chooser, not a direct set, wherever the platform has it (Gingerbread on). */
    public static boolean prefersSetAsChooser() {
        // Gingerbread is API level 9; older levels return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** True when an app on the device answers the system's wallpaper picker intent. */
    public static boolean canOpenWallpaperPicker() {
        // False before any screen has started, or when no installed app resolves
        // ACTION_SET_WALLPAPER.
        return context != null && pickerIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public static void openWallpaperPicker(Activity activity) {
        // Check canOpenWallpaperPicker first: with no handler, starting this intent fails.
        ActivityLauncher.launch(activity, pickerIntent());
    }

    private static Intent pickerIntent() {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}

package android.app.wallpaper;

/**
 * TEST STAND-IN: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in its method
 * signatures, so WallpaperManager cannot load on SDK 35 without it. Nothing creates one there.
 */
public final class WallpaperDescription {
}

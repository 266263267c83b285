package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which the Android 15 jar
 * lacks; without it no test can reach WallpaperManager.
 */
public final class WallpaperDescription {
}

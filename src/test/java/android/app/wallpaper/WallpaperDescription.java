package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's wallpaper shadow names this class, which android-all 15
 * lacks, so WallpaperManager could not load without it. It is empty on purpose.
 */
public final class WallpaperDescription {
}

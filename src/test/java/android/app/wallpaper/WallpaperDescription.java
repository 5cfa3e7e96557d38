/*
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in method
 * signatures, so on SDK 35 the shadow cannot load and WallpaperManager fails to initialise. The
 * empty class lets the shadow load; its SDK 36 methods are never picked on SDK 35.
 */
package android.app.wallpaper;

/**
 * Must keep this package and exact name for the shadow to find it.
 */
public final class WallpaperDescription {
}

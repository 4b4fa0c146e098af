// Stand-in for the host: android.app.wallpaper.WallpaperDescription (added in SDK 36) is missing from
// the SDK 35 android-all jar, yet Robolectric 4.18.1's ShadowWallpaperManager names it in its methods,
// so WallpaperManager can't load without it. Nothing uses it on SDK 35.
package android.app.wallpaper;

/**
 * Declares no members, so it only has to exist for classes that name it to load.
 */
public final class WallpaperDescription {
}

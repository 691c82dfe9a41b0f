/*
 * Part of the phone's stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36
 * class in its method signatures, and the SDK 35 android-all jar lacks it, so WallpaperManager
 * could not load at all. An empty class of that name lets the shadow load; SDK 35 never uses it.
 */
package android.app.wallpaper;

/**
 * Empty, unlike the SDK 36 class of this name, which describes a wallpaper and is Parcelable.
 */
public final class WallpaperDescription {
}

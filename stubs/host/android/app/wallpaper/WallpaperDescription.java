// Test-host class, not app code: Robolectric 4.18.1's wallpaper shadow names this class, which the SDK 35
// android-all jar lacks. An empty class on the test classpath lets WallpaperManager work there.
package android.app.wallpaper;

public final class WallpaperDescription {
}

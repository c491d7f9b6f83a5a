package application.womancalendarlite.host;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own WallpaperManager shadow names a class of Android 16 (WallpaperDescription)
 * that SDK 35 lacks, so it cannot load; this empty shadow takes its place and the framework's
 * WallpaperManager runs (see robolectric.properties).
 */
@Implements(WallpaperManager.class)
public class SystemWallpaperShadow {
}

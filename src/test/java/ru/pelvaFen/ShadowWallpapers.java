package ru.pelvaFen;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test shadow of WallpaperManager, standing in for Robolectric's own: in 4.18.1 that one names an
 * API 36 class (android.app.wallpaper.WallpaperDescription) that SDK 35 lacks, so WallpaperManager
 * can't even load under it. Keeps the bitmap set for each screen. Use with
 * {@code @Config(shadows = ShadowWallpapers.class)}.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpapers {
    private static final Map<Integer, Bitmap> sBitmaps = new ConcurrentHashMap<>();

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) sBitmaps.put(WallpaperManager.FLAG_SYSTEM, bitmap);
        if ((which & WallpaperManager.FLAG_LOCK) != 0) sBitmaps.put(WallpaperManager.FLAG_LOCK, bitmap);
        return 1;
    }

    /** The bitmap last set for FLAG_SYSTEM or FLAG_LOCK, or null. */
    public static Bitmap getBitmap(int which) {
        return sBitmaps.get(which);
    }

    @Resetter
    public static void reset() {
        sBitmaps.clear();
    }
}

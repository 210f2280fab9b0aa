package ru.pelvaFen.wallpapers.auto;

import android.content.Context;

/**
 * Entry point of auto change: (re)schedules it in the mode chosen in the settings.
 */
public class AutoWall {

    /**
     * change - also change the wallpaper at once (the timer modes only).
     */
    public static void startAutoWall(Context context, boolean change) {
        WallTaskService.startTaskService(context, change);
    }
}

package ru.pelvaFen.wallpapers.bestweek;

import android.content.Context;

import androidx.work.PeriodicWorkRequest;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;

/**
 * Best wallpapers of the week: the same as the best of the day, but once a week and into
 * PathHelper.getBestWeekImageDir.
 */
public class BestWallpaperWeekHelper extends BestWallpaperHelper {

    public BestWallpaperWeekHelper(Context context) {
        super(context);
    }

    @Override
    protected String getName() {
        return "best_wallpaper_week";
    }

    @Override
    protected PeriodicWorkRequest.Builder createRequest() {
        return new PeriodicWorkRequest.Builder(BestWallpaperWeekWorker.class, 7, TimeUnit.DAYS);
    }
}

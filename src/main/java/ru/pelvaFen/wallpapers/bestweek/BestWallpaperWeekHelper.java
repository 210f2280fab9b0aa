package ru.pelvaFen.wallpapers.bestweek;

import android.content.Context;

import androidx.work.PeriodicWorkRequest;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;

/**
 * Лучшие обои недели: то же, что лучшие обои дня, но раз в неделю и в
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

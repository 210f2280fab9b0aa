/*
 * Runs the daily worker's flow for the weekly best, overriding only the folder, the title and the
 * notification id.
 */
package ru.pelvaFen.wallpapers.bestweek;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.wallpapers.best.BestWallpaperWorker;

/**
 * Best wallpapers of the week: saves them in PathHelper.getBestWeekImageDir.
 */
public class BestWallpaperWeekWorker extends BestWallpaperWorker {

    public BestWallpaperWeekWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected String getDir(Context context) {
        return PathHelper.getBestWeekImageDir(context);
    }

    @Override
    protected int getTitle() {
        return R.string.best_wallpaper_week;
    }

    /**
     * Differs from the daily 7001, so both notifications and their intents can show at once.
     */
    @Override
    protected int getNotificationId() {
        return 7002;
    }
}

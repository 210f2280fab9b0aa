package ru.pelvaFen.wallpapers.auto;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic AUTO_WALL_CHECK work: starts ForegroundService again if the system stopped it
 * (the service itself returns at once when it is already running).
 */
public class WorkerServiceCheck extends Worker {

    public WorkerServiceCheck(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (AutoWallpaperHelper.isEnabled(context) && !AutoWallpaperHelper.getUnlockChangeWall(context)
                && AutoWallpaperHelper.getTypeOfService(context) == 0) {
            ForegroundService.startAutoWall(context);
        }
        return Result.success();
    }
}

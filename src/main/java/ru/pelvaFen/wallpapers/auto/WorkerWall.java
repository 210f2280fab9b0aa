package ru.pelvaFen.wallpapers.auto;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ru.pelvaFen.wallpapers.auto.controller.WallController;

/**
 * The periodic AUTO_WALL work: one wallpaper change per run.
 */
public class WorkerWall extends Worker {

    public WorkerWall(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        new WallController(context).start(false);
        // the next run is one interval later; checkNeedTurnWallpaper treats a past time as overdue
        AutoWallpaperHelper.setNextChengWall(context, System.currentTimeMillis() / 1000 + WallTaskService.getIntervalCheng());
        return Result.success();
    }
}

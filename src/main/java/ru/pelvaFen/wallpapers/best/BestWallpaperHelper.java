package ru.pelvaFen.wallpapers.best;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Best wallpapers of the day: while enabled, once a day BestWallpaperWorker takes the best
 * wallpapers from the server, saves them in PathHelper.getBestImageDir and shows a notification.
 */
public class BestWallpaperHelper {
    protected final Context mContext;

    public BestWallpaperHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Name of the unique work and prefix of the prefs keys. */
    protected String getName() {
        return "best_wallpaper";
    }

    protected PeriodicWorkRequest.Builder createRequest() {
        return new PeriodicWorkRequest.Builder(BestWallpaperWorker.class, 1, TimeUnit.DAYS);
    }

    public boolean isEnabled(Context context) {
        return new PrefHelper(context, "main").getBoolean(getName() + "_enabled", false);
    }

    public void enabled(Context context, boolean enabled) {
        new PrefHelper(context, "main").saveBoolean(getName() + "_enabled", enabled);
    }

    public void setChangedByUser(Context context, boolean changed) {
        new PrefHelper(context, "main").saveBoolean(getName() + "_changed_by_user", changed);
    }

    /** Schedules the job when enabled; a job already scheduled keeps its period. */
    public void start() {
        if (!isEnabled(mContext)) return;
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        WorkManager.getInstance(mContext).enqueueUniquePeriodicWork(getName(),
                ExistingPeriodicWorkPolicy.KEEP, createRequest().setConstraints(constraints).build());
    }

    public void cancel() {
        WorkManager.getInstance(mContext).cancelUniqueWork(getName());
    }
}

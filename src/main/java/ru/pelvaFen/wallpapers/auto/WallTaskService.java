/*
 * Schedules automatic wallpaper changes through one of four paths chosen from saved settings: the
 * unlock-mode service, the foreground service, periodic WorkManager work, or a repeating
 * AlarmManager broadcast. startTaskService first cancels scheduled work and the alarm, then starts
 * the chosen path and enables the boot receiver; cancelAllTasks undoes the scheduling and disables
 * that receiver. checkNeedTurnWallpaper decides whether scheduling must be redone, and
 * getIntervalCheng turns the stored interval into seconds for the loop and the scheduled paths.
 */
package ru.pelvaFen.wallpapers.auto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.activeandroid.query.Select;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.wallpapers.auto.controller.WallController;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

public class WallTaskService {

    public static final String TAG = "WallpaperService";

    public static final int REQUEST_ID = 202;

    /**
     * These are shared across calls and overwritten by both cancelAllTasks and startTaskService;
     * they hold only the latest alarm manager and intent.
     */
    private static AlarmManager alarmMgr;
    private static PendingIntent alarmIntent;


    /**
     * The alarm intent must match the one in startTaskService, with the same request code and
     * receiver, or cancel finds nothing. The intent is cancelled too: checkNeedTurnWallpaper
     * takes its presence for a set alarm.
     */
    public static void cancelAllTasks(Context context) {
        // Only IllegalStateException is caught, so a failure part way through leaves the later
        // steps undone.
        try {
            WorkManager.getInstance(context).cancelAllWorkByTag("AUTO_WALL");
            WorkManager.getInstance(context).cancelAllWorkByTag("AUTO_WALL_CHECK");
            // Zeroing the next time stops checkNeedTurnWallpaper from treating the cancelled
            // schedule as overdue.
            AutoWallpaperHelper.setNextChengWall(context, 0);

            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            int updateCurrent = PendingIntent.FLAG_UPDATE_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                updateCurrent = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }
            alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID, new Intent(context, WorkerWallAlarm.class), updateCurrent);
            alarmMgr.cancel(alarmIntent);
            alarmIntent.cancel();

            ComponentName receiver = new ComponentName(context, WallpaperBootReceiver.class);
            PackageManager pm = context.getPackageManager();

            // The boot receiver stays disabled until startTaskService enables it again.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (IllegalStateException ignored) {
        }
    }

    private static void changeWallPaperInBackground(final Context context) {
        // The context is only checked here; the change itself uses the application instance, on a
        // new thread.
        if(context == null) {
            return;
        }
        new Thread(WallTaskService::startWallChange).start();
    }

    static void startWallChange(){
        WallController wallController = new WallController(FonApplication.getInstance());
        wallController.start(false);
    }

    public static void checkNeedTurnWallpaper(Context context) {
        if (AutoWallpaperHelper.isEnabled(context) && ConfigHelper.isShowAutoChange()) {
            Long next = AutoWallpaperHelper.getNextChengWall(context);
            // This is in seconds, matching the stored next change time.
            long time = System.currentTimeMillis() / 1000;
            boolean overdue = false;

            // For example, next 1000 and time 1600 is overdue, while 0 means no time was stored
            // and never counts.
            if (next > 0 && next < time) {
                overdue = true;
            }
            boolean unlockMode = AutoWallpaperHelper.getUnlockChangeWall(context);
            Log.d("WallTime", "" + next);
            Log.d("WallTime", "" + time);
            // Unlock and foreground modes always restart; other modes restart only when overdue,
            // when neither AUTO_WALL work is enqueued nor the alarm is set (a reboot drops both
            // the alarm and its intent), or on first start after an update.
            if (unlockMode || AutoWallpaperHelper.getTypeOfService(context) == 0) {
                startTaskService(context, true);
            } else {
                // FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result
                // means the alarm intent from startTaskService still exists.
                boolean alarmSet = PendingIntent.getBroadcast(context, REQUEST_ID, new Intent(context, WorkerWallAlarm.class),
                        PendingIntent.FLAG_NO_CREATE | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)) != null;
                if (overdue || !(getWorkStatusByTag("AUTO_WALL") || alarmSet) || SettingsPref.isFirstStartAfterUpdate(context)) {
                    startTaskService(context, true);
                }
            }
        }
    }

    /**
     * Returns seconds: the count is taken as minutes when the detail's value is 0 or any other
     * unlisted number, as hours when 1, and as days when 2. For example, count 3 with value 1
     * gives 3 * 60 * 60 = 10800; with no row, 15 minutes gives 900.
     */
    public static long getIntervalCheng() {
        AutoWallpaperDetails detail = new Select().from(AutoWallpaperDetails.class).executeSingle();
        int time_inter;
        int len_inter;
        if (detail != null) {
            time_inter = detail.getValue();
            len_inter = detail.getCount();
        } else {
            time_inter = 0;
            len_inter = 15;
        }
        long interval = len_inter * 60L;
        if (time_inter == 1) {
            interval = interval * 60L;
        } else if (time_inter == 2) {
            interval = interval * 24L * 60L;
        }
        return interval;
    }


    public static boolean getWorkStatusByTag(String tag) {
        try {
            // Matches the text of the returned list, so only work in the ENQUEUED state counts,
            // not running work; get() blocks until WorkManager answers, and any error gives false.
            if (("" + WorkManager.getInstance().getWorkInfosByTag(tag).get()).contains("ENQUEUED")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void startTaskService(Context context, boolean change) {
        // Cancelling first keeps only one scheduling path active, and with auto change off nothing
        // is rescheduled.
        cancelAllTasks(context);

        if (!AutoWallpaperHelper.isEnabled(context)) {
            return;
        }

        int type = AutoWallpaperHelper.getTypeOfService(context);
        if (AutoWallpaperHelper.getUnlockChangeWall(context)) {
            Log.d("WallForegroundService", "startAutoWallLook");

            ForegroundServiceLook.startAutoWallLook(context);
        } else if (type == 0) {
            Log.d("WallForegroundService", "startAutoWall");

            ForegroundService.startAutoWall(context);
        } else {
            // The first change time and the flex both derive from the interval; the flex widens to
            // 15 minutes once the interval reaches a day.
            long duration = getIntervalCheng();
            long timeWallChange = System.currentTimeMillis() / 1000 + duration;
            long flex = 5 * 60L;
            // For example, 2 days is 172800 s, which is at least 86400, so the flex becomes 900 s.
            if (duration >= 24 * 60 * 60L) {
                flex = 15 * 60L;
            }

            // WorkManager does not allow periods under 15 minutes, so shorter type 2 intervals
            // fall back to the alarm.
            if (type == 2 && duration >= 15 * 60L) {
                try {
                    Log.d("working", "doWork: WorkManager");
                    PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(WorkerWall.class, duration, TimeUnit.SECONDS, flex, TimeUnit.SECONDS).addTag("AUTO_WALL").build();

                    // Only this path stores the next change time, so alarm schedules leave it at
                    // zero from cancelAllTasks.
                    AutoWallpaperHelper.setNextChengWall(context, timeWallChange);
                    WorkManager.getInstance(context).enqueue(periodicWork);
                } catch (IllegalStateException ignored) {
                }
            } else {
                Log.d("working", "doWork: AlarmManager");
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                int flgImutable = 0;
                if (Build.VERSION.SDK_INT >= 23) {
                    flgImutable = PendingIntent.FLAG_IMMUTABLE;
                }
                alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID, new Intent(context, WorkerWallAlarm.class), PendingIntent.FLAG_UPDATE_CURRENT | flgImutable);
                // The first alarm fires one interval from now (change makes the change at once);
                // the duration becomes milliseconds.
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration * 1000L, duration * 1000L, alarmIntent);
            }
            // The immediate change applies only to the scheduled paths, not to the two services.
            if (change) {
                changeWallPaperInBackground(context);
            }
        }
        ComponentName receiver = new ComponentName(context, WallpaperBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // The receiver is enabled for every enabled mode, the two services included.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

}

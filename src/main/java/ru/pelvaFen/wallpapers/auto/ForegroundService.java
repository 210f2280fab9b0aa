/*
 * Runs the interval-based wallpaper change as a foreground service with a persistent notification.
 * onStartCommand leaves early when auto change is off or the service already runs in the
 * foreground; otherwise it replaces the 15-minute watchdog work, posts the notification, enters
 * the foreground and starts a thread that loops in runAutoWallLoop. The loop and the service share
 * the RunThread flag, which onDestroy clears to end the loop.
 */
package ru.pelvaFen.wallpapers.auto;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.wallpapers.auto.controller.WallController;

public class ForegroundService extends Service {
    String ChannelID = "ForegroundService";  //канал нотификации
    boolean RunThread = true;                //проверка запущен поток или нет для остановки при закрытии


    /**
     * Any exception from the start request is swallowed, so a refused start gives the caller no
     * sign.
     */
    public static void startAutoWall(Context context) {
        try {
            ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class));
        } catch (Exception ignored) {
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @TYT проверяем запущен сервис или потоки которые используем не мертвы
     */
    public boolean RunService() {
        // Looks up this class among running services and reports whether its entry is in the
        // foreground; a service that is absent gives false.
        ActivityManager manager = (ActivityManager)
                getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ForegroundService.class.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }


    /**
     * @TYT основной цикл в который вызывается смена обоев
     */
    public void runAutoWallLoop(WallController wallController) {
        Log.d("ForegroundServiceCheck", "thread");
        Log.d("ForegroundServiceCheck", "RunService " + RunService());
        Log.d("ForegroundServiceCheck", "RunThread " + RunThread);
        // Both conditions are checked only between sleeps, so after onDestroy the thread can
        // linger up to one interval before leaving.
        while (RunThread && RunService()) {
            Log.d("ForegroundServiceCheck", "change");
            try {
                // A failed change is ignored so one bad attempt does not end the loop.
                wallController.start(false);
            } catch (Exception ignored) {
            }
            try {
                // The interval is reread on every pass, so a changed setting takes effect after
                // the current sleep; 15 minutes gives 900 s, here 900000 ms.
                Thread.sleep(WallTaskService.getIntervalCheng() * 1000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * @TYT основной цикл в который вызывается запус работы сервиса периодическая проверка для потоков и расписание
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.d("ForegroundServiceCheck", "start");
        // START_REDELIVER_INTENT below makes the system restart the service with this flag, so the
        // loop is allowed to run again.
        if ((flags & Service.START_FLAG_REDELIVERY) != 0) {
            RunThread = true;
            Log.d("ForegroundServiceCheck", "flags true");
        }
        final WallController wallController = new WallController(getBaseContext());
        // Checking the foreground state first keeps a second start command from launching a second
        // loop thread.
        if (!wallController.isEnabledAutoWall || RunService()) {   //если в авто установках отключил авто смену или сервис запущен выходим
            return START_NOT_STICKY;
        }

        Log.d("ForegroundServiceCheck", "check");

        /**
         @TYT расписание на каждые 15 мин проверяем поток и сервис если нужно запускаем
         */
        try {
            // Cancelling by tag before enqueueing keeps a single watchdog; it runs every 15
            // minutes, within the last 5 minutes of each period.
            WorkManager.getInstance(getBaseContext()).cancelAllWorkByTag("AUTO_WALL_CHECK");
            PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(WorkerServiceCheck.class, 15 * 60L, TimeUnit.SECONDS, 5 * 60, TimeUnit.SECONDS).addTag("AUTO_WALL_CHECK").build();
            WorkManager.getInstance(getBaseContext()).enqueue(periodicWork);
        } catch (IllegalStateException ignored) {
        }


        //начиная с андроид 8 создаем канал отображения нотификации
        if (Build.VERSION.SDK_INT >= 26) {

            CharSequence name = getString(R.string.auto_wallpaper_service_tittle);
            String description = getString(R.string.auto_wallpaper_service_description);
            // Low importance: shown without sound. A blocked (NONE) channel hides the notification
            // and can make startForeground fail.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(ChannelID, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.setShowBadge(false);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel that already exists with this ID only updates its name and
            // description, so repeating it on each start leaves one channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        /**
         * интендт действия при нажатии на нотификацию: при подписке или про версии открываем настройки авто смены, иначе главный экран
         */
        Intent resultIntent;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
        if (FonApplication.SUBSCRIBED_STATUS == 1 || ConfigHelper.isProVersion()) {
            resultIntent = new Intent(this, SettingsAutoWallpaperActivity.class);
            stackBuilder.addNextIntent(resultIntent);
        } else {
            resultIntent = new Intent(this, MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
        }
        int updateCurrent = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, and Android 12 requires a pending intent to state its
        // mutability.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            updateCurrent = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 101 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // target on each start.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(101, updateCurrent);

        NotificationCompat.Builder builder;
        // Before API 26 notifications have no channel, so the builder is made without one.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(getApplicationContext(), ChannelID);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.drawable.icon_notification_sevice)
                .setContentTitle(getString(R.string.auto_wallpaper_service_tittle))
                .setContentText(getString(R.string.auto_wallpaper_service_description))
                .setLargeIcon(null)
                .setVibrate(new long[]{0L}).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.auto_wallpaper_service_description))).build();

        //запускаем форграунда
        startForeground(1, builder.build());


        // onStartCommand runs on the main thread, and the loop sleeps for whole intervals, so it
        // needs its own thread.
        Thread thread = new Thread(() -> runAutoWallLoop(wallController));
        thread.start();

        return START_REDELIVER_INTENT;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * @TYT когда сервис закрываем завершаем основной поток
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop at its next check; the thread is not interrupted, so it finishes its
        // current sleep first.
        RunThread = false;
        Log.d("ForegroundServiceCheck", "destroy");
    }

}

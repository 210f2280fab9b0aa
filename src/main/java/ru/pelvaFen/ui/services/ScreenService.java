package ru.pelvaFen.ui.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.ForegroundService;
import ru.pelvaFen.wallpapers.auto.ForegroundServiceLook;
import ru.pelvaFen.wallpapers.auto.controller.WallController;

/**
 * "Change on unlock": while it runs, every unlock of the screen (ACTION_USER_PRESENT, which can
 * only be received by a registered receiver) changes the wallpaper.
 */
public class ScreenService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, ScreenService.class));
    }

    /**
     * Stops every service of auto change: the unlock listeners and the ForegroundService loop.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, ScreenService.class));
        context.stopService(new Intent(context, ForegroundServiceLook.class));
        context.stopService(new Intent(context, ForegroundService.class));
    }

    /**
     * Set while a change runs, so that ScreenService and ForegroundServiceLook, when both run,
     * change the wallpaper once per unlock.
     */
    private static final AtomicBoolean sChanging = new AtomicBoolean(false);

    private final BroadcastReceiver mUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Context appContext = getApplicationContext();
            if (AutoWallpaperHelper.isEnabled(appContext) && AutoWallpaperHelper.getUnlockChangeWall(appContext)
                    && sChanging.compareAndSet(false, true)) {
                new Thread(() -> {
                    try {
                        new WallController(appContext).start(true);
                    } finally {
                        sChanging.set(false);
                    }
                }, "auto-wall").start();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mUnlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mUnlockReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

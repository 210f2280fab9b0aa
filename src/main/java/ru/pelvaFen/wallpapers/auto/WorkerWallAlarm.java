package ru.pelvaFen.wallpapers.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelvaFen.wallpapers.auto.controller.WallController;

/**
 * Receives the repeating AlarmManager alarm of WallTaskService and changes the wallpaper once.
 */
public class WorkerWallAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final PendingResult result = goAsync();
        // decoding and setting the image takes too long for the main thread
        new Thread(() -> {
            try {
                new WallController(appContext).start(false);
            } finally {
                if (result != null) {
                    result.finish();
                }
            }
        }, "auto-wall").start();
    }
}

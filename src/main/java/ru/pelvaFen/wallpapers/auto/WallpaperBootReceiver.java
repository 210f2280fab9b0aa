package ru.pelvaFen.wallpapers.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules auto change again after a reboot (alarms and services do not survive it). The
 * manifest keeps it disabled; WallTaskService enables it while auto change is on.
 */
public class WallpaperBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            WallTaskService.checkNeedTurnWallpaper(context);
        }
    }
}

/*
 * Keeps the screen-unlock handling inherited from ScreenService alive under a foreground
 * notification. startAutoWallLook asks the system to start the service. Each onStartCommand
 * creates a silent notification channel on Android 8 and later, builds a notification that opens
 * MainActivity and passes it to startForeground. START_STICKY asks the system to recreate the
 * service after killing it.
 */
package ru.pelvaFen.wallpapers.auto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.services.ScreenService;

/**
 * The unlock listener of ScreenService run as a foreground service, as WallTaskService starts it
 * when "change on unlock" is on (from the background, e.g. after boot).
 */
public class ForegroundServiceLook extends ScreenService {
    private static final String CHANNEL_ID = "ForegroundService";

    /**
     * Start failures are swallowed, as in ForegroundService.startAutoWall.
     */
    public static void startAutoWallLook(Context context) {
        try {
            // A service started with startForegroundService must call startForeground soon after
            // it starts, which onStartCommand does on every start.
            ContextCompat.startForegroundService(context, new Intent(context, ForegroundServiceLook.class));
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from API 26, and creating one again with an existing id
        // only updates its name and description.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.auto_wallpaper_service_tittle), NotificationManager.IMPORTANCE_NONE);
            channel.setDescription(getString(R.string.auto_wallpaper_service_description));
            channel.setShowBadge(false);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        int flagsIntent = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE exists from API 23, and from API 31 every PendingIntent must state
            // its mutability.
            flagsIntent |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 102,
                new Intent(this, MainActivity.class), flagsIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notification_sevice)
                .setContentTitle(getString(R.string.auto_wallpaper_service_tittle))
                .setContentText(getString(R.string.change_wall_when_unlock_if))
                .setContentIntent(contentIntent);
        startForeground(2, builder.build());
        return START_STICKY;
    }
}

/*
 * Downloads the newest best rated wallpaper that is not yet on the device and announces it. doWork
 * asks the server for the best rated list and walks it in order. It skips images whose JPEG is
 * already in the getDir folder, takes the first missing one, fetches its details, downloads it and
 * shows a notification with a scaled preview. The run then stops, so each run saves at most one
 * image. A failed request or download ends in Result.retry.
 */
package ru.pelvaFen.wallpapers.best;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.entities.BestImg;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;

/**
 * Takes the best rated wallpapers that are not in the folder yet from the server, saves them there
 * and shows a notification (with a sound when the settings turn it on).
 */
public class BestWallpaperWorker extends Worker {
    /** the server's "best rated" tab */
    private static final int TOP_BEST = 2;

    public BestWallpaperWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    protected String getDir(Context context) {
        return PathHelper.getBestImageDir(context);
    }

    protected int getTitle() {
        return R.string.best_wallpaper_day;
    }

    /**
     * Used both as the notification id and as the PendingIntent request code, so a subclass with
     * another id gets its own notification and intent.
     */
    protected int getNotificationId() {
        return 7001;
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // The worker has its own thread: calls are made and answered on it.
        HttpService service = new RestAdapter.Builder().setEndpoint(HttpHelper.BASE_URL)
                .setExecutors(Runnable::run, Runnable::run).build().create(HttpService.class);
        // One-element box filled by the callback from into(); it stays null when the request
        // fails.
        ImagesRes[] images = new ImagesRes[1];
        service.getImages(RequestHelper.getSearchData(null, TOP_BEST, null, 100, null, null, 0, null, null, null),
                into(images));
        // No answer, or an answer without a list, means the request failed, so the run is retried
        // rather than reported as done.
        if (images[0] == null || images[0].getId() == null) return Result.retry();

        File dir = new File(getDir(context));
        // If the folder can't be made, opening the file later throws an IOException and the run is
        // retried.
        dir.mkdirs();
        for (ImgObj item : images[0].getId()) {
            File file = new File(dir, item.getSid() + ImgObj.JPEG);
            // An image already saved was announced before; e.g. with 101 saved and 102 not, 102 is
            // the one fetched.
            if (file.exists()) continue;
            BestImgRes[] info = new BestImgRes[1];
            service.info(RequestHelper.getInfoData(item.getSid()), into(info));
            // Missing details end the whole run with retry; images later in the list are not
            // tried.
            if (info[0] == null || info[0].getId() == null) return Result.retry();
            BestImg img = info[0].getId();
            try {
                download(img.getDomain() + img.getId() + ImgObj.JPEG, file);
            } catch (IOException e) {
                // Removes a partly written file, otherwise the exists() check would skip this
                // image on the next run.
                file.delete();
                return Result.retry();
            }
            showNotification(context, img, file);
            break;
        }
        return Result.success();
    }

    /**
     * Adapts a one-element array to a Callback: success stores the body, and failure leaves the
     * slot null, which doWork treats as an error.
     */
    private static <T> Callback<T> into(T[] box) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                box[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        };
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException, so doWork deletes the file and
            // retries.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            // Copies in 8 KB chunks until read returns -1 at the end of the stream; both streams
            // close even when the copy throws.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void showNotification(Context context, BestImg img, File file) {
        boolean sound = SettingsHelper.isSoundNote(context);
        // Two channels are used because an app can't change a channel's sound once the channel
        // exists; changing the setting switches to the other channel.
        String channel = sound ? "best_sound" : "best_silent";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel ch = new NotificationChannel(channel, context.getString(R.string.best_wallpapers),
                    sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            if (!sound) ch.setSound(null, null);
            manager.createNotificationChannel(ch);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each side, e.g. 1080x1920 becomes 270x480, which keeps the
        // notification picture small.
        options.inSampleSize = 4;
        Bitmap picture = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.icon_notification_sevice)
                .setContentTitle(context.getString(getTitle()))
                .setContentText(img.getName())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        if (sound) builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when there is no launcher activity; the
        // notification then has no tap action.
        if (open != null)
            builder.setContentIntent(PendingIntent.getActivity(context, getNotificationId(), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(getNotificationId(), builder.build());
    }
}

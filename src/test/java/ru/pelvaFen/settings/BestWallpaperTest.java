/*
 * Covers the daily and weekly best-wallpaper jobs: the settings switches that enqueue and cancel
 * their unique work, and the two workers, which store the server's top image in separate folders
 * and post notifications 7001 and 7002. setUp gives every test a fresh WorkManager bound to its
 * own application and running work on a direct executor. The expected image ids come from
 * serverBest, which queries the test server itself. Each worker test checks files and notification
 * fields only after the notification for its run has appeared.
 */
package ru.pelvaFen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.settings.SettingsScreenTest.ctx;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.ui.activities.SettingsActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;
import ru.pelvaFen.wallpapers.best.BestWallpaperWorker;
import ru.pelvaFen.wallpapers.bestweek.BestWallpaperWeekWorker;

/** The best wallpaper of the day and of the week: their switches, their jobs. */
@RunWith(RobolectricTestRunner.class)
public class BestWallpaperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // The screen size is static and may hold an earlier test's values; zero lines up with the
        // w=0&h=0 that serverBest sends.
        HttpHelper.mScreenWidth = 0;
        HttpHelper.mScreenHeigth = 0;
        // a fresh WorkManager for this test's application (its statics outlive a test)
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            // WorkManager.initialize throws if an instance already exists, and the old one is
            // bound to an earlier test's application, so both statics are cleared first.
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Runnable::run runs each task on the thread that hands it over instead of on a pool.
        WorkManager.initialize(ctx(), new Configuration.Builder().setExecutor(Runnable::run).build());
    }

    private static boolean scheduled(String name) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(ctx()).getWorkInfosForUniqueWork(name).get();
        // Only the first WorkInfo of the unique name is read; no entry, or a finished state such
        // as CANCELLED, counts as not scheduled.
        return !infos.isEmpty() && !infos.get(0).getState().isFinished();
    }

    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null until a notification with that id has been posted.
        return shadowOf(nm).getNotification(id);
    }

    /** The first image of the server's list of the best rated. */
    private static String serverBest(int index) throws Exception {
        URL url = new URL(HttpHelper.BASE_URL + "api/images?top=2&spn=100&w=0&h=0");
        try (InputStreamReader in = new InputStreamReader(url.openStream())) {
            // The reply is an object whose id array holds objects with their own id; index 0 is
            // the first on the list, 1 the one after it.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("id")
                    .get(index).getAsJsonObject().get("id").getAsString();
        }
    }

    @Test
    public void switchesScheduleAndCancelTheirJobs() throws Exception {
        SettingsActivity a = SettingsScreenTest.open();
        // the sound switch restarts only the jobs that are enabled
        a.findViewById(R.id.ch_sound_note).performClick();
        assertTrue(SettingsHelper.isSoundNote(ctx()));
        assertFalse(scheduled("best_wallpaper") || scheduled("best_wallpaper_week"));

        a.findViewById(R.id.ch_notify).performClick();
        a.findViewById(R.id.ch_notify_week).performClick();
        assertTrue(new BestWallpaperHelper(ctx()).isEnabled(ctx()));
        assertTrue(scheduled("best_wallpaper") && scheduled("best_wallpaper_week"));

        // Turning the daily switch off cancels only its own work; the weekly job stays scheduled.
        a.findViewById(R.id.ch_notify).performClick();
        assertFalse(new BestWallpaperHelper(ctx()).isEnabled(ctx()));
        assertFalse(scheduled("best_wallpaper"));
        assertTrue(scheduled("best_wallpaper_week"));
        a.findViewById(R.id.ch_notify_week).performClick();
        assertFalse(scheduled("best_wallpaper_week"));
    }

    @Test
    public void jobRunOnceStoresTheServersBestImageAndNotifies() throws Exception {
        // Sound is switched on before the run, which puts the notification on the best_sound
        // channel.
        SettingsHelper.saveSoundNote(ctx(), true);
        WorkManager.getInstance(ctx()).enqueue(OneTimeWorkRequest.from(BestWallpaperWorker.class));
        TestSupport.waitFor(() -> notification(7001) != null);

        File best = new File(PathHelper.getBestImageDir(ctx()), serverBest(0) + ".jpg");
        // A positive length shows image bytes were written, not just an empty file.
        assertTrue(best.length() > 0);
        Notification n = notification(7001);
        assertEquals("Best wallpaper of the day", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("best_sound", n.getChannelId());

        // the next run brings the next best image, not the stored one again
        ((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        WorkManager.getInstance(ctx()).enqueue(OneTimeWorkRequest.from(BestWallpaperWorker.class));
        TestSupport.waitFor(() -> notification(7001) != null);
        // The second run stores serverBest(1), the next id on the list.
        assertTrue(new File(PathHelper.getBestImageDir(ctx()), serverBest(1) + ".jpg").exists());
    }

    @Test
    public void weekJobKeepsItsImageApartAndIsSilentWithoutSound() throws Exception {
        // No sound setting is saved here, so the notification's channel must differ from
        // best_sound.
        WorkManager.getInstance(ctx()).enqueue(OneTimeWorkRequest.from(BestWallpaperWeekWorker.class));
        TestSupport.waitFor(() -> notification(7002) != null);

        assertTrue(new File(PathHelper.getBestWeekImageDir(ctx()), serverBest(0) + ".jpg").exists());
        // The weekly worker does not even create the daily folder.
        assertFalse(new File(PathHelper.getBestImageDir(ctx())).exists());
        Notification n = notification(7002);
        assertEquals("Best wallpaper of the week", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotEquals("best_sound", n.getChannelId());
    }
}

package ru.pelvaFen.autowall;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.WorkInfo;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import ru.pelvaFen.ShadowWallpapers;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.wallpapers.auto.WorkerWallAlarm;

/** Shared set-up of the auto change tests. */
final class AutoWallEnv {

    private AutoWallEnv() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh WorkManager for this test's application (its statics outlive a test). */
    static void initWorkManager() throws Exception {
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        WorkManager.initialize(ctx(), new Configuration.Builder().setExecutor(Runnable::run).build());
    }

    /** The alarms that go to WorkerWallAlarm. */
    static List<ShadowAlarmManager.ScheduledAlarm> wallAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
        AlarmManager am = (AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            ComponentName to = a.operation == null ? null : shadowOf(a.operation).getSavedIntent().getComponent();
            if (to != null && to.getClassName().equals(WorkerWallAlarm.class.getName())) list.add(a);
        }
        return list;
    }

    static void fireWallAlarm() {
        AlarmManager am = (AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).fireAlarm(wallAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture of one colour, compressed as JPEG into file. */
    static File image(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** The home wallpaper set last (tests run with ShadowWallpapers). */
    static Bitmap homeWallpaper() {
        return ShadowWallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /**
     * Runs the live work of the tag as the scheduler does when its period has come: the
     * scheduler's clock is the real one here, so the work's enqueue time is moved a day back.
     */
    static void runWork(String tag) throws Exception {
        WorkManagerImpl wm = WorkManagerImpl.getInstance(ctx());
        for (WorkInfo info : WorkManager.getInstance(ctx()).getWorkInfosByTag(tag).get()) {
            if (!info.getState().isFinished()) {
                String id = info.getId().toString();
                onBackground(() -> {
                    wm.getWorkDatabase().workSpecDao().setLastEnqueuedTime(id, System.currentTimeMillis() - 24 * 3600 * 1000L);
                    return null;
                });
                wm.startWork(new StartStopToken(new WorkGenerationalId(id, 0)));
            }
        }
    }

    /** The stored WorkSpec of a work. */
    static WorkSpec spec(UUID id) throws Exception {
        return onBackground(() -> WorkManagerImpl.getInstance(ctx()).getWorkDatabase().workSpecDao().getWorkSpec(id.toString()));
    }

    /** Room refuses the main thread. */
    private static <T> T onBackground(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    /** Waits until the home wallpaper is set and has the colour (JPEG tolerance). */
    static void waitForWallpaper(int color) {
        TestSupport.waitFor(() -> {
            Bitmap b = homeWallpaper();
            if (b == null) return false;
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                    + Math.abs(Color.blue(c) - Color.blue(color)) < 30;
        });
    }

    /** Waits until no thread of the given name runs. */
    static void waitForThreads(String... names) {
        TestSupport.waitFor(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (String n : names) {
                    if (n.equals(t.getName()) && t.isAlive()) return false;
                }
            }
            return true;
        });
    }
}

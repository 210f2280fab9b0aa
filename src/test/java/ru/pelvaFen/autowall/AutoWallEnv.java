package ru.pelvaFen.autowall;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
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
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent() != null
                    && WorkerWallAlarm.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                list.add(a);
            }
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
     * Runs the live work of the tag now, as the scheduler does when its period comes (the
     * scheduler's clock can't be moved here).
     */
    static void runWork(String tag) throws Exception {
        for (WorkInfo info : WorkManager.getInstance(ctx()).getWorkInfosByTag(tag).get()) {
            if (!info.getState().isFinished()) {
                WorkManagerImpl.getInstance(ctx()).startWork(new StartStopToken(new WorkGenerationalId(info.getId().toString(), 0)));
            }
        }
    }

    /** The stored WorkSpec of a work (Room refuses the main thread). */
    static WorkSpec spec(UUID id) throws Exception {
        FutureTask<WorkSpec> task = new FutureTask<>(() ->
                WorkManagerImpl.getInstance(ctx()).getWorkDatabase().workSpecDao().getWorkSpec(id.toString()));
        new Thread(task).start();
        return task.get();
    }

    /** Waits until the home wallpaper is set and has the colour (JPEG tolerance). */
    static void waitForWallpaper(int color) {
        TestSupport.waitFor(() -> {
            Bitmap b = homeWallpaper();
            if (b == null) return false;
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return Math.abs(android.graphics.Color.red(c) - android.graphics.Color.red(color)) < 16
                    && Math.abs(android.graphics.Color.green(c) - android.graphics.Color.green(color)) < 16
                    && Math.abs(android.graphics.Color.blue(c) - android.graphics.Color.blue(color)) < 16;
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

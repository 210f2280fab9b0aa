package ru.pelvaFen.autowall;

import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.autowall.AutoWallEnv.ctx;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ru.pelvaFen.wallpapers.auto.AutoWall;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.WallTaskService;

@RunWith(RobolectricTestRunner.class)
public class TmpDebugTest {
    @Test
    public void debug() throws Exception {
        AutoWallEnv.initWorkManager();
        AutoWallpaperHelper.enabled(ctx(), true);
        new AutoWallpaperHelper().setTypeOfService(ctx(), 2);
        System.out.println("T0 " + System.currentTimeMillis() + " sys " + android.os.SystemClock.currentThreadTimeMillis());
        AutoWall.startAutoWall(ctx(), false);
        System.out.println("NEXT " + AutoWallpaperHelper.getNextChengWall(ctx()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        System.out.println("T1 " + System.currentTimeMillis());
        for (WorkInfo info : WorkManager.getInstance(ctx()).getWorkInfosByTag("AUTO_WALL").get()) {
            System.out.println("INFO " + AutoWallEnv.spec(info.getId()).lastEnqueueTime + " next " + AutoWallEnv.spec(info.getId()).calculateNextRunTime());
        }
    }
}

package ru.pelvaFen.autowall;

import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.autowall.AutoWallEnv.ctx;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import ru.pelvaFen.wallpapers.auto.AutoWall;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;

@RunWith(RobolectricTestRunner.class)
public class TmpDebugTest {
    @Test
    public void debug() throws Exception {
        ShadowLog.stream = System.out;
        AutoWallEnv.initWorkManager();
        AutoWallpaperHelper.enabled(ctx(), true);
        new AutoWallpaperHelper().setTypeOfService(ctx(), 2);
        AutoWall.startAutoWall(ctx(), false);
        System.out.println("SCHEDULERS " + WorkManagerImpl.getInstance(ctx()).getSchedulers());
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        for (WorkInfo info : WorkManager.getInstance(ctx()).getWorkInfosByTag("AUTO_WALL").get()) {
            System.out.println("INFO " + info + " " + AutoWallEnv.spec(info.getId()) + " next " + AutoWallEnv.spec(info.getId()).calculateNextRunTime() + " now " + System.currentTimeMillis());
        }
    }
}

/*
 * Exercises WallTaskService's scheduling directly, without a screen. The tests cover which
 * mechanism startTaskService picks for a kind of service and interval, and when
 * checkNeedTurnWallpaper restarts work or leaves it alone. They also cover how the boot receiver
 * brings back a dropped alarm, and the default interval when nothing is stored. Each test writes
 * the enabled flag, kind and interval through AutoWallpaperHelper and AutoWallpaperDetails, then
 * inspects the shadow AlarmManager, WorkManager's AUTO_WALL work or the started service intents.
 */
package ru.pelvaFen.autowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.autowall.AutoWallEnv.ctx;
import static ru.pelvaFen.autowall.AutoWallEnv.wallAlarms;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.activeandroid.query.Delete;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.UUID;

import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.ForegroundServiceLook;
import ru.pelvaFen.wallpapers.auto.WallTaskService;
import ru.pelvaFen.wallpapers.auto.WallpaperBootReceiver;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/** The scheduling rules of WallTaskService. */
@RunWith(RobolectricTestRunner.class)
public class WallTaskRulesTest {

    @Before
    public void setUp() throws Exception {
        AutoWallEnv.initWorkManager();
        // not the first start of this version: that alone would restart everything
        SettingsPref.isFirstStartAfterUpdate(ctx());
    }

    /**
     * Sets the kind of service (1 gives an alarm and 2 WorkManager work in these tests), then
     * writes the interval as a count and a unit value into the details row and saves it. Value 0
     * counts minutes, so (10, 0) is ten minutes.
     */
    private static void kind(int type, int count, int value) {
        new AutoWallpaperHelper().setTypeOfService(ctx(), type);
        AutoWallpaperDetails d = new AutoWallpaperHelper().getAutoWallpaperDetails();
        d.setInterval(count, value);
        d.save();
    }

    /** The AUTO_WALL work that is not finished. */
    private static UUID liveWork() throws Exception {
        UUID live = null;
        for (WorkInfo info : WorkManager.getInstance(ctx()).getWorkInfosByTag("AUTO_WALL").get()) {
            if (!info.getState().isFinished()) live = info.getId();
        }
        return live;
    }

    @Test
    public void checkRestartsWorkOnlyWhenChangeIsOverdue() throws Exception {
        AutoWallpaperHelper.enabled(ctx(), true);
        kind(2, 1, 1);
        // Kind 2 with a long enough interval must enqueue WorkManager work, whose id is kept to
        // compare against later.
        WallTaskService.startTaskService(ctx(), false);
        UUID first = liveWork();
        assertNotNull(first);

        // Right after the start, the check must keep the same work and not replace it.
        WallTaskService.checkNeedTurnWallpaper(ctx());
        assertEquals(first, liveWork());

        // The next change time is stored in epoch seconds. Putting it 60 seconds in the past makes
        // the change overdue.
        AutoWallpaperHelper.setNextChengWall(ctx(), System.currentTimeMillis() / 1000 - 60);
        WallTaskService.checkNeedTurnWallpaper(ctx());
        // An overdue change makes the check enqueue new work under a new id and cancel the old
        // work.
        assertNotEquals(first, liveWork());
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(ctx()).getWorkInfoById(first).get().getState());
    }

    @Test
    public void checkDoesNothingWhileOffAndBootRestoresAlarm() {
        // Kind 1 is set while auto change is still off, so the check must schedule nothing.
        new AutoWallpaperHelper().setTypeOfService(ctx(), 1);
        WallTaskService.checkNeedTurnWallpaper(ctx());
        assertTrue(wallAlarms().isEmpty());

        AutoWallpaperHelper.enabled(ctx(), true);
        WallTaskService.startTaskService(ctx(), false);
        // a reboot drops the alarms and their intents
        AlarmManager am = (AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE);
        // The alarm and its PendingIntent are both cancelled, so nothing from the first start is
        // left for the receiver to find.
        PendingIntent operation = wallAlarms().get(0).operation;
        am.cancel(operation);
        operation.cancel();
        assertTrue(wallAlarms().isEmpty());

        // The boot broadcast must bring back exactly one alarm from the stored settings.
        new WallpaperBootReceiver().onReceive(ctx(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(1, wallAlarms().size());
    }

    @Test
    public void checkKeepsSetAlarm() {
        AutoWallpaperHelper.enabled(ctx(), true);
        kind(1, 1, 1);
        WallTaskService.startTaskService(ctx(), false);
        // The alarm entry is kept so its identity can be compared after the check.
        ShadowAlarmManager.ScheduledAlarm alarm = wallAlarms().get(0);

        WallTaskService.checkNeedTurnWallpaper(ctx());

        // assertSame tells a kept alarm apart from a new one with equal settings.
        assertSame("not scheduled again", alarm, wallAlarms().get(0));
    }

    @Test
    public void workManagerKindUnderFifteenMinutesUsesAlarm() throws Exception {
        AutoWallpaperHelper.enabled(ctx(), true);
        // Ten minutes is below WorkManager's 15-minute minimum for periodic work.
        kind(2, 10, 0);

        WallTaskService.startTaskService(ctx(), false);

        // 10 × 60 s × 1000 = 600,000 ms. An alarm is used instead, and no AUTO_WALL work is
        // enqueued.
        assertEquals(600 * 1000L, wallAlarms().get(0).getIntervalMs());
        assertTrue(WorkManager.getInstance(ctx()).getWorkInfosByTag("AUTO_WALL").get().isEmpty());
    }

    @Test
    public void unlockModeWinsOverKindOfService() throws Exception {
        AutoWallpaperHelper.enabled(ctx(), true);
        AutoWallpaperHelper.setUnlockChangeWall(ctx(), true);
        kind(1, 1, 1);

        // With unlock mode on, ForegroundServiceLook must be started even though kind 1 would
        // otherwise set an alarm.
        WallTaskService.startTaskService(ctx(), true);

        Intent started = shadowOf((Application) ctx()).getNextStartedService();
        assertEquals(ForegroundServiceLook.class.getName(), started.getComponent().getClassName());
        assertTrue(wallAlarms().isEmpty());
    }

    @Test
    public void intervalWithoutStoredRowIsFifteenMinutes() {
        // With every details row deleted, getIntervalCheng falls back to 900 seconds, that is 15 ×
        // 60.
        new Delete().from(AutoWallpaperDetails.class).execute();
        assertEquals(900L, WallTaskService.getIntervalCheng());
    }
}

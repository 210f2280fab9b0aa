/*
 * Drives the auto wallpaper settings screen under Robolectric and checks what each control leaves
 * behind: alarms in the shadow AlarmManager, AUTO_WALL periodic work, started and stopped service
 * intents, the boot receiver's enabled state and stored settings. Each test gets a freshly
 * prepared WorkManager and a new activity. chooseHourAnd sets a one-hour interval and picks a kind
 * of service through the on/off switch before the assertions run. Tests that read service intents
 * drain the application's queues first, so only intents caused by the action under test are
 * counted.
 */
package ru.pelvaFen.autowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.autowall.AutoWallEnv.ctx;
import static ru.pelvaFen.autowall.AutoWallEnv.wallAlarms;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.model.WorkSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.ForegroundService;
import ru.pelvaFen.wallpapers.auto.WallTaskService;
import ru.pelvaFen.wallpapers.auto.WallpaperBootReceiver;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/** The auto change settings screen: switching on and off, the kind of service, the interval. */
@RunWith(RobolectricTestRunner.class)
public class AutoWallSettingsTest {

    /**
     * Rebuilt for every test in setUp, so no switch state carries over between tests.
     */
    private SettingsAutoWallpaperActivity activity;

    /**
     * Prepares WorkManager through AutoWallEnv, then takes a new activity through the full
     * Robolectric setup() lifecycle to the resumed state.
     */
    @Before
    public void setUp() throws Exception {
        AutoWallEnv.initWorkManager();
        activity = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class).setup().get();
    }

    /**
     * performClick runs the view's click listener synchronously, so stored state can be checked
     * right after the call.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Moves the interval seek bar to 1 hour (position 23), then picks the kind of service. */
    private void chooseHourAnd(int serviceId) {
        ((SeekBar) activity.findViewById(R.id.interval)).setProgress(23);
        click(R.id.ch_auto_wallpaper);       // on: the kinds can be chosen now
        click(serviceId);
        click(R.id.ch_auto_wallpaper);       // off
        click(R.id.ch_auto_wallpaper);       // on again with the chosen kind
        // Fails early if the off/on toggle left auto change disabled, so every caller starts its
        // assertions from an enabled state.
        assertTrue(AutoWallpaperHelper.isEnabled(ctx()));
    }

    /**
     * Reads the PackageManager setting for WallpaperBootReceiver. The tests expect ENABLED while
     * auto change is on and DISABLED after it is switched off.
     */
    private int bootReceiverState() {
        return ctx().getPackageManager().getComponentEnabledSetting(new ComponentName(ctx(), WallpaperBootReceiver.class));
    }

    /**
     * Drains Robolectric's queue of started (true) or stopped (false) service intents and returns
     * their class names in order. The queue is empty afterwards, so a call whose result is thrown
     * away clears older entries.
     */
    private List<String> services(boolean started) {
        ShadowApplication app = shadowOf((Application) ctx());
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = started ? app.getNextStartedService() : app.getNextStoppedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void alarmKindSchedulesRepeatingAlarmAndOffCancelsIt() {
        chooseHourAnd(R.id.ch_AlarmManager);

        assertEquals(1, wallAlarms().size());
        // Position 23 means one hour: 3600 s × 1000 = 3,600,000 ms between repeats.
        assertEquals(3600 * 1000L, wallAlarms().get(0).getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        // the warning box, shown while on, explains why the change may stop
        click(R.id.box_warning);
        // Idling the main looper runs any work the click posted before the latest dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // A further click turns auto change off, which must remove the alarm and disable the boot
        // receiver.
        click(R.id.ch_auto_wallpaper);

        assertFalse(AutoWallpaperHelper.isEnabled(ctx()));
        assertTrue(wallAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void workManagerKindEnqueuesPeriodicWorkAndOffCancelsIt() throws Exception {
        chooseHourAnd(R.id.ch_GcmManager);

        List<WorkInfo> infos = WorkManager.getInstance(ctx()).getWorkInfosByTag("AUTO_WALL").get();
        // The off/on toggle in chooseHourAnd can leave earlier entries with this tag in finished
        // states, so the last unfinished one is taken as the live work.
        WorkInfo live = null;
        for (WorkInfo info : infos) {
            if (!info.getState().isFinished()) live = info;
        }
        // The WorkSpec stores the repeat interval in milliseconds, so one hour must read
        // 3,600,000.
        WorkSpec spec = AutoWallEnv.spec(live.getId());
        assertEquals(3600 * 1000L, spec.intervalDuration);
        // The WorkManager kind at one hour must not also set an alarm.
        assertTrue(wallAlarms().isEmpty());

        click(R.id.ch_auto_wallpaper);

        // After switching off, each entry under the tag, older ones included, must be CANCELLED.
        for (WorkInfo info : WorkManager.getInstance(ctx()).getWorkInfosByTag("AUTO_WALL").get()) {
            assertEquals(WorkInfo.State.CANCELLED, info.getState());
        }
    }

    @Test
    public void foregroundKindStartsServiceAndOffStopsIt() {
        // Clears intents queued while the activity was set up.
        services(true);
        chooseHourAnd(R.id.ch_WorkManager);
        List<String> started = services(true);
        // Only the last started intent is checked, since the toggle may have started services
        // before it.
        assertEquals(ForegroundService.class.getName(), started.get(started.size() - 1));
        // Clears the stopped queue, so the check below sees only stops caused by switching off.
        services(false);

        click(R.id.ch_auto_wallpaper);

        assertTrue(services(false).contains(ForegroundService.class.getName()));
    }

    @Test
    public void foregroundServiceNotificationChannelIsNotBlocked() {
        chooseHourAnd(R.id.ch_WorkManager);
        // Creates the service and delivers onStartCommand with flags 0 and start id 1, where it is
        // expected to post its foreground notification.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // A channel at IMPORTANCE_NONE would hide the notification, so the channel the service
        // uses must have some other importance.
        NotificationChannel channel = ctx().getSystemService(NotificationManager.class).getNotificationChannel("ForegroundService");
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, channel.getImportance());
    }

    @Test
    public void intervalSeekBarStoresCountAndValueReadBackInSeconds() {
        SeekBar bar = activity.findViewById(R.id.interval);

        // Position 20 is stored as count 45 with value 0. Since the test expects 2700, value 0
        // counts minutes: getIntervalCheng returns 45 × 60 = 2700 seconds.
        bar.setProgress(20);   // 45 minutes
        AutoWallpaperDetails d = new AutoWallpaperHelper().getAutoWallpaperDetails();
        assertEquals(20, d.getPosition());
        assertEquals(45, d.getCount());
        assertEquals(0, d.getValue());
        assertEquals(45 * 60L, WallTaskService.getIntervalCheng());

        bar.setProgress(48);   // 3 days
        // Position 48 gives 3 × 24 × 3600 = 259,200 seconds.
        assertEquals(3 * 24 * 3600L, WallTaskService.getIntervalCheng());

        // the screen opened again shows the stored interval
        SettingsAutoWallpaperActivity again = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class).setup().get();
        // A second activity reads the stored position back into its seek bar rather than a
        // default.
        assertEquals(48, ((SeekBar) again.findViewById(R.id.interval)).getProgress());
    }

    @Test
    public void syncFavoritesModeChosenBackIsStored() {
        FonApplication.SUBSCRIBED_STATUS = 1;   // subscribers get the sync row
        // SUBSCRIBED_STATUS is a static shared by every test, so it is set back to 0 in finally
        // even when an assertion fails.
        try {
            Spinner syncFav = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class).setup().get()
                    .findViewById(R.id.spinner_sync_fav);
            syncFav.setSelection(1);
            // Idling lets the spinner's selection callback run before the stored mode is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, SettingsHelper.getSyncFavMode(ctx()));
            syncFav.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, SettingsHelper.getSyncFavMode(ctx()));
        } finally {
            FonApplication.SUBSCRIBED_STATUS = 0;
        }
    }
}

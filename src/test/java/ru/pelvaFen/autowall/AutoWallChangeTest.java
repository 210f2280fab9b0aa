/*
 * Runs the auto change end to end under Robolectric and checks the bitmaps kept by
 * ShadowWallpapers. Each test writes one-colour images and saves the service kind and source. It
 * switches the change on, then triggers it by an alarm, a WorkManager run, the settings switch or
 * an unlock broadcast. The centre colour of the wallpaper shows which image was set.
 */
package ru.pelvaFen.autowall;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.autowall.AutoWallEnv.ctx;
import static ru.pelvaFen.autowall.AutoWallEnv.image;
import static ru.pelvaFen.autowall.AutoWallEnv.waitForWallpaper;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.ShadowWallpapers;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.ui.services.ScreenService;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.AutoWall;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/** One run of the scheduled change sets the next image of the chosen source. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpapers.class)
public class AutoWallChangeTest {

    private File folder;

    @Before
    public void setUp() throws Exception {
        // WorkManager and the wallpaper map are static and outlive a test, so both are reset
        // first.
        AutoWallEnv.initWorkManager();
        ShadowWallpapers.reset();
        folder = new File(ctx().getFilesDir(), "downloads");
        folder.mkdirs();
        // Points the app's image folder here, where the tests put full-size images.
        FonApplication.sPathFolder = folder.getAbsolutePath();
    }

    /** The kind of service and the source of auto change. */
    private void autoChange(int kind, int source, String dir) {
        // In these tests kind 1 goes with alarms, kind 2 with the AUTO_WALL work and kind 0 with
        // unlocking.
        new AutoWallpaperHelper().setTypeOfService(ctx(), kind);
        AutoWallpaperDetails d = new AutoWallpaperHelper().getAutoWallpaperDetails();
        d.setSource(source);
        d.setSourceDir(dir);
        d.save();
    }

    private static void like(String sid) {
        ImgObj obj = new ImgObj();
        obj.setSid(sid);
        // A saved, liked ImgObj is what makes the id a favourite for source 0.
        obj.setIs_liked(true);
        obj.save();
    }

    @Test
    public void alarmSetsFavoritesOneAfterAnother() throws Exception {
        like("101");
        like("102");
        image(new File(folder, "101.jpg"), Color.RED);
        // the second favourite is only on the device as its big preview
        image(new File(PathHelper.getImagePreviewBigFavoriteDir(ctx()), "102.jpg"), Color.GREEN);
        autoChange(1, 0, null);
        AutoWallpaperHelper.enabled(ctx(), true);
        AutoWall.startAutoWall(ctx(), false);

        // Three alarms give red, then green, then red: after the last favourite the change wraps
        // back to the first.
        AutoWallEnv.fireWallAlarm();
        waitForWallpaper(Color.RED);
        AutoWallEnv.fireWallAlarm();
        waitForWallpaper(Color.GREEN);
        AutoWallEnv.fireWallAlarm();
        waitForWallpaper(Color.RED);
    }

    @Test
    public void workManagerRunSetsDownloadedWallpaper() throws Exception {
        image(new File(folder, "f7.jpg"), Color.BLUE);
        autoChange(2, 1, null);
        AutoWallpaperHelper.enabled(ctx(), true);

        AutoWall.startAutoWall(ctx(), false);

        // Starts the work directly, with its enqueue time set a day back so its period counts as
        // due.
        AutoWallEnv.runWork("AUTO_WALL");
        waitForWallpaper(Color.BLUE);
    }

    @Test
    public void switchingOnInSettingsSetsImageOfCustomFolder() throws Exception {
        File custom = new File(ctx().getFilesDir(), "my pictures");
        image(new File(custom, "sea.png"), Color.CYAN);
        // A non-image file in the folder must not be picked, so only sea.png can give cyan.
        new File(custom, "notes.txt").createNewFile();
        autoChange(1, 2, custom.getAbsolutePath());
        SettingsAutoWallpaperActivity activity = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class).setup().get();

        // Turning the switch on sets an image at once, with no alarm fired.
        activity.findViewById(R.id.ch_auto_wallpaper).performClick();

        waitForWallpaper(Color.CYAN);
    }

    /** The centre colour of the lock screen wallpaper, once set. */
    private static int lockColour() {
        TestSupport.waitFor(() -> ShadowWallpapers.getBitmap(WallpaperManager.FLAG_LOCK) != null);
        Bitmap b = ShadowWallpapers.getBitmap(WallpaperManager.FLAG_LOCK);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void doubleWallpaperPutsEffectOnLockScreenOnlyWhenPaid() throws Exception {
        image(new File(folder, "3.jpg"), Color.RED);
        autoChange(1, 1, null);
        AutoWallpaperHelper.enabled(ctx(), true);
        SettingsHelper.saveAutoDouble(ctx(), true);
        new PrefHelper(ctx(), "main").saveInt("double_auto_wallpaper", 0);   // grey
        AutoWall.startAutoWall(ctx(), false);

        AutoWallEnv.fireWallAlarm();   // unpaid: the picture as it is on both screens
        int lock = lockColour();
        // Without a subscription, the lock screen keeps the plain red picture.
        assertTrue(Color.red(lock) > 200 && Color.green(lock) < 50);

        // Clears the map so lockColour waits for the next bitmap and not the old one.
        ShadowWallpapers.reset();
        FonApplication.SUBSCRIBED_STATUS = 1;
        try {
            AutoWallEnv.fireWallAlarm();
            lock = lockColour();
            // When paid, the grey effect makes red and green nearly equal on the lock screen,
            // while the home screen stays red.
            assertTrue(Math.abs(Color.red(lock) - Color.green(lock)) < 10);
            waitForWallpaper(Color.RED);
        } finally {
            // The subscription status is static, so it is restored for the other tests.
            FonApplication.SUBSCRIBED_STATUS = 0;
        }
    }

    @Test
    public void emptySourceSetsNothing() {
        autoChange(1, 1, null);
        AutoWallpaperHelper.enabled(ctx(), true);
        AutoWall.startAutoWall(ctx(), false);

        AutoWallEnv.fireWallAlarm();
        // Waits for the change threads to end, then runs the main looper, so a late wallpaper or
        // toast is seen before the asserts.
        AutoWallEnv.waitForThreads("auto-wall", "set-wallpaper");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(AutoWallEnv.homeWallpaper());
        // An empty source must fail quietly, with no wallpaper and no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unlockingScreenChangesWallpaperInUnlockMode() throws Exception {
        image(new File(folder, "5.jpg"), Color.YELLOW);
        autoChange(0, 1, null);
        AutoWallpaperHelper.enabled(ctx(), true);
        SettingsAutoWallpaperActivity activity = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class).setup().get();
        activity.findViewById(R.id.ch_change_wall_unlock).performClick();
        Intent started = shadowOf((Application) ctx()).getNextStartedService();
        // Skips other services started by the activity until the ScreenService intent is reached.
        while (!ScreenService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf((Application) ctx()).getNextStartedService();
        }
        // Starts ScreenService by hand, since Robolectric does not run started services; this
        // alone sets no wallpaper.
        Robolectric.buildService(ScreenService.class, started).create().startCommand(0, 1);
        assertNull(AutoWallEnv.homeWallpaper());

        ctx().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));

        waitForWallpaper(Color.YELLOW);
    }
}

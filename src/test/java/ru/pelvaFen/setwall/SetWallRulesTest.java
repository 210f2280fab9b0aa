/*
 * Checks three rules of the wallpaper screen, using real pixels (native graphics) and the shadowed
 * wallpaper store. The PRO double effects depend on the static purchase flags. A copy of the
 * picture is kept except when the downloads screen opens it with saving off. A picture narrower
 * than the screen fills the screen and cannot scroll. The purchase flags are read when the test
 * instance is built and put back after each test.
 */
package ru.pelvaFen.setwall;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ShadowWallpapers;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpapers.class)
public class SetWallRulesTest extends SetWallBase {

    /**
     * The fields are set when JUnit builds the instance, before any test body changes the flags.
     */
    private final int adShow = FonApplication.AD_SHOW, adStop = FonApplication.AD_STOP,
            subscribed = FonApplication.SUBSCRIBED_STATUS;

    @After
    public void restorePurchaseState() {
        FonApplication.AD_SHOW = adShow;
        FonApplication.AD_STOP = adStop;
        FonApplication.SUBSCRIBED_STATUS = subscribed;
    }

    @Test
    public void proEffectsNeedThePurchase() throws Exception {
        Uri uri = stripes("pro.png", sw, sh);
        // All three at 0 is the unpaid state.
        FonApplication.AD_SHOW = FonApplication.AD_STOP = FonApplication.SUBSCRIBED_STATUS = 0;
        SetWallActivity a = open(uri, false);
        // While unpaid, the PRO mark on the double item is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.screen_double_pro2).getVisibility());
        apply(a, R.id.screen_double, R.id.screen_double_negative);
        // unpaid: the market page of the PRO app, no wallpaper
        Intent market = shadowOf(a).getNextStartedActivity();
        // The started intent opens the page of the package that ConfigHelper.getPro() names.
        assertTrue(market.getDataString().contains(ConfigHelper.getPro()));
        assertFalse(a.isFinishing());
        // No lock-screen wallpaper was set.
        assertNull(wallpaper(FLAG_LOCK));

        // the purchase state is set here, by the test
        FonApplication.SUBSCRIBED_STATUS = 1;
        // A new screen is opened, so it reads the flag afresh.
        a = open(uri, false);
        assertEquals(View.GONE, a.findViewById(R.id.screen_double_pro2).getVisibility());
        apply(a, R.id.screen_double, R.id.screen_double_negative);
        waitSet();
        // The centre pixel of the three-screen picture is the green stripe.
        int home = at(wallpaper(FLAG_SYSTEM), 0.5f, 0.5f), lock = at(wallpaper(FLAG_LOCK), 0.5f, 0.5f);
        assertColor(Color.GREEN, home);
        // The lock screen gets the negative of the home colour, e.g. green (0,255,0) becomes
        // (255,0,255).
        assertColor(Color.rgb(255 - Color.red(home), 255 - Color.green(home), 255 - Color.blue(home)), lock);
    }

    @Test
    public void aCopyIsKeptUnlessSavingIsOffForADownloadedPicture() throws Exception {
        // The copy is expected under the source's file name, inside the redirected folder.
        File saved = new File(FonApplication.sPathFolder, "copy.png");
        Uri uri = stripes("copy.png", sw, sh);
        // from the downloads screen with saving switched off: no copy
        SettingsHelper.saveSaveFile(app, false);
        apply(open(uri, true), R.id.screen_home);
        waitSet();
        assertFalse(saved.exists());
        // from the preview: always a copy
        ShadowToast.reset();
        apply(open(uri, false), R.id.screen_home);
        waitSet();
        assertTrue(saved.exists());
        // Equal length shows that the file was copied as it is, not re-encoded.
        assertEquals(new File(uri.getPath()).length(), saved.length());
    }

    @Test
    public void aNarrowTallPictureFillsTheScreenAndCannotScroll() throws Exception {
        // 0.6 screens wide, 1.5 screens tall
        SetWallActivity a = open(stripes("narrow.png", sw / 5, sh * 3 / 2), false);
        // With stripes sw/5 wide the picture is 0.6 screens wide, so scrolling is refused with a
        // toast.
        a.findViewById(R.id.set_wall_notfix).performClick();
        assertEquals(app.getString(R.string.not_scroll_wall), ShadowToast.getTextOfLatestToast());
        // The scroll-type choice is hidden for such a picture.
        assertEquals(View.GONE, a.findViewById(R.id.scroll_type).getVisibility());

        apply(a, R.id.screen_home);
        waitSet();
        Bitmap w = wallpaper(FLAG_SYSTEM);
        // The wallpaper has the screen's shape, to within 0.05 in width/height.
        assertEquals((float) sw / sh, (float) w.getWidth() / w.getHeight(), 0.05f);
        // The middle stripe is green, so the crop is centred.
        assertColor(Color.GREEN, at(w, 0.5f, 0.5f));
    }
}

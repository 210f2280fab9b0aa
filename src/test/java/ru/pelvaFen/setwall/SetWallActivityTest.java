/*
 * Checks the bitmaps SetWallActivity hands to ShadowWallpapers in fixed, scroll and grey double
 * mode, and that nothing is set while the picture is missing. Pictures come from SetWallBase's
 * stripes at the screen size sw by sh. Colors sampled at relative points of the result show which
 * part of the picture was used, and width over height shows how many screens it spans.
 */
package ru.pelvaFen.setwall;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.pelvaFen.R;
import ru.pelvaFen.ShadowWallpapers;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.ui.activities.SetWallActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpapers.class)
public class SetWallActivityTest extends SetWallBase {

    @Test
    public void fixedModeSetsTheZoomedPartOnHomeLockAndBoth() throws Exception {
        Uri uri = stripes("fixed.png", sw, sh);
        // Each row is the target button, then 1 if a home wallpaper is expected and 1 if a lock
        // one is.
        int[][] cases = {{R.id.screen_home, 1, 0}, {R.id.screen_lock, 0, 1}, {R.id.screen_both, 1, 1}};
        for (int[] c : cases) {
            // Cleared for every row, so each row sees only its own wallpapers and toast.
            ShadowWallpapers.reset();
            ShadowToast.reset();
            SetWallActivity a = open(uri, false);
            // the picture starts as tall as the screen, on its middle (green) stripe;
            // the user pans it left by half a screen
            drag(a.findViewById(R.id.image), sw * 0.75f, sw * 0.25f);
            apply(a, c[0]);
            // The screen is already finishing when apply returns; the wallpaper is set later,
            // hence waitSet.
            assertTrue(a.isFinishing());
            waitSet();
            Bitmap home = wallpaper(FLAG_SYSTEM), lock = wallpaper(FLAG_LOCK);
            assertEquals(c[1] == 1, home != null);
            assertEquals(c[2] == 1, lock != null);
            Bitmap w = home != null ? home : lock;
            // After the pan, the left of the result is green and the right is blue, the next
            // stripe.
            assertColor(Color.GREEN, at(w, 0.2f, 0.5f));
            assertColor(Color.BLUE, at(w, 0.8f, 0.5f));
            assertEquals((float) sw / sh, (float) w.getWidth() / w.getHeight(), 0.05f);
        }
    }

    @Test
    public void scrollModeSetsTheFramesSpan() throws Exception {
        // three screens wide: the frame spans two of them
        SetWallActivity a = open(stripes("scroll.png", sw, sh), false);
        a.findViewById(R.id.set_wall_notfix).performClick();
        View frame = a.findViewById(R.id.frame);
        // Picasso hands its result over after a delay: let the clock run while waiting
        TestSupport.waitFor(() -> {
            idle();
            return frame.getVisibility() == View.VISIBLE;
        });
        idle();
        // dragged to the right end: the green and blue stripes
        drag(frame, frame.getWidth() / 2f, frame.getWidth() / 2f + sw);
        apply(a, R.id.screen_home);
        waitSet();
        Bitmap w = wallpaper(FLAG_SYSTEM);
        assertColor(Color.GREEN, at(w, 0.05f, 0.5f));
        assertColor(Color.GREEN, at(w, 0.45f, 0.5f));
        assertColor(Color.BLUE, at(w, 0.55f, 0.5f));
        assertColor(Color.BLUE, at(w, 0.95f, 0.5f));
        // Twice the screen's aspect: the span covers two screens.
        assertEquals(2f * sw / sh, (float) w.getWidth() / w.getHeight(), 0.05f);
        assertNull(wallpaper(FLAG_LOCK));
    }

    @Test
    public void greyDoubleGivesTheLockScreenAGreyPicture() throws Exception {
        SetWallActivity a = open(stripes("double.png", sw, sh), false);
        // Double mode, then its grey option.
        apply(a, R.id.screen_double, R.id.screen_double_grey);
        waitSet();
        Bitmap home = wallpaper(FLAG_SYSTEM), lock = wallpaper(FLAG_LOCK);
        assertColor(Color.GREEN, at(home, 0.5f, 0.5f));
        assertEquals(home.getWidth(), lock.getWidth());
        int p = at(lock, 0.5f, 0.5f);
        // Equal channels make the lock pixel grey; the range rules out near-black and near-white.
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        assertTrue(Color.green(p) > 100 && Color.green(p) < 230);
    }

    @Test
    public void withoutAPictureTheApplyAsksToWaitAndSetsNothing() throws Exception {
        // the picture is not there (yet)
        File f = new File(app.getCacheDir(), "missing.jpg");
        SetWallActivity a = open(Uri.fromFile(f), false);
        apply(a, R.id.screen_both);
        assertEquals("Please, wait for image load", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Sleeping and idling gives any late work time to run before checking that no wallpaper
        // appeared.
        Thread.sleep(200);
        idle();
        assertNull(wallpaper(FLAG_SYSTEM));
        assertNull(wallpaper(FLAG_LOCK));
    }
}

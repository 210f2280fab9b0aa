/*
 * A shared fixture for the wallpaper-setting tests. Before each test it reads the real screen
 * size, points FonApplication.sPathFolder at a "down" folder in the cache directory and clears
 * ShadowWallpapers; after the test it restores the folder. A test makes a striped PNG with
 * stripes() and opens SetWallActivity with open(), which goes through the screen's own open()
 * intent. It then picks targets with apply(), waits for the done toast with waitSet(), and reads
 * the result with wallpaper(), at() and assertColor().
 */
package ru.pelvaFen.setwall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ShadowWallpapers;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.activities.SetWallActivity;

/** Shared steps: a picture file, SetWallActivity opened as the preview opens it, the results. */
abstract class SetWallBase {
    /**
     * The application context, set again before every test.
     */
    Context app;
    /**
     * The real screen size in pixels; tests size their pictures by it.
     */
    int sw, sh;
    /**
     * The app's folder before this test, put back in tearDownBase.
     */
    String savedPath;

    @Before
    public void setUpBase() {
        app = RuntimeEnvironment.getApplication();
        sw = SettingsPref.getRealScreenWidth(app);
        sh = SettingsPref.getRealScreenHeight(app);
        savedPath = FonApplication.sPathFolder;
        // Saved copies go into the cache directory, where SetWallRulesTest looks for them, and not
        // into the app's real folder.
        FonApplication.sPathFolder = new File(app.getCacheDir(), "down").getAbsolutePath();
        // Clears the wallpapers, so wallpaper() gives null until this test sets one.
        ShadowWallpapers.reset();
    }

    @After
    public void tearDownBase() {
        // The folder is static, so it has to be put back for later tests.
        FonApplication.sPathFolder = savedPath;
    }

    /** Three upright stripes, each a screen wide: red, green, blue. */
    Uri stripes(String name, int stripeWidth, int height) throws Exception {
        // The picture is 3 × stripeWidth wide. With stripeWidth = sw it is three screens wide, so
        // its middle third is the green stripe.
        Bitmap b = Bitmap.createBitmap(stripeWidth * 3, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            p.setColor(colors[i]);
            c.drawRect(i * stripeWidth, 0, (i + 1) * stripeWidth, height, p);
        }
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG keeps every pixel exactly, so the colours read back are the ones drawn.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /**
     * Opens the screen through SetWallActivity.open, as the preview does (crop 50%: the middle
     * of a wide picture), and lays it out.
     */
    SetWallActivity open(Uri uri, boolean downActivity) {
        // SetWallActivity.open needs an activity to start from; a bare host is built for it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SetWallActivity.open(host, uri, 50, downActivity);
        // The intent that open() started is caught by the shadow rather than run, and is then used
        // to build the screen with the same extras.
        Intent intent = shadowOf(host).getNextStartedActivity();
        SetWallActivity a = Robolectric.buildActivity(SetWallActivity.class, intent).setup().get();
        // Lets the posted loading and layout work run before the screen is used.
        idle();
        return a;
    }

    void idle() {
        // Runs the tasks due on the paused main looper within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The title opens the target menu; then the item is tapped. */
    void apply(SetWallActivity a, int... ids) {
        // The ids are clicked in the order given, e.g. screen_double and then
        // screen_double_negative.
        a.findViewById(R.id.action_bar_title).performClick();
        for (int id : ids) a.findViewById(id).performClick();
    }

    /** A one-finger drag across v, from x fromX to x toX (raw and view x alike). */
    void drag(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The drag stays at the view's vertical middle.
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The events are 50 ms apart and the first move is at the midpoint, e.g. 100 → 300 → 500
        // for a drag from 100 to 500.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
        // Lets the scroll that the drag caused settle.
        idle();
    }

    void waitSet() {
        String done = app.getString(R.string.wall_set_done);
        // String.valueOf turns "no toast yet" (null) into "null", so the check is just false until
        // the done toast appears.
        TestSupport.waitFor(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    Bitmap wallpaper(int which) {
        // which is FLAG_SYSTEM or FLAG_LOCK.
        return ShadowWallpapers.getBitmap(which);
    }

    /** The pixel at fractions fx, fy of the bitmap. */
    static int at(Bitmap b, float fx, float fy) {
        // Scaling by size − 1 keeps fx = 1 on the last column. For example, with width 3240 and fx
        // 0.5 the x is (int)(0.5 × 3239) = 1619.
        return b.getPixel((int) (fx * (b.getWidth() - 1)), (int) (fy * (b.getHeight() - 1)));
    }

    static void assertColor(int expected, int actual) {
        // A difference under 30 per channel is allowed for scaling and blending. Alpha is not
        // compared.
        assertTrue(String.format("expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 30
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 30
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 30);
    }
}

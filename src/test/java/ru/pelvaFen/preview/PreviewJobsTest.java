/*
 * Drives each preview feature through an activity opened by PreviewBase.open: swiping into a page
 * not yet loaded, the info panel and the searches it returns, favourites, rating, the QR link,
 * downloading, the slideshow and shake-to-jump. Expected values are read from the server with
 * serverSid and serverInfo rather than written as constants. Timed behaviour is driven by
 * advancing the paused main looper with idle, while work on other threads gets real time through
 * TestSupport.waitFor or Thread.sleep. jolts and idle are static so PreviewRulesTest can use them
 * too.
 */
package ru.pelvaFen.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.entities.BestImg;

/** The preview's jobs, each through the screen opened from a grid cell. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest extends PreviewBase {

    @Test
    public void swipingShowsNextImageAndLoadsMissingPage() throws Exception {
        // The last position on page 0, so the next swipe crosses into page 1.
        int last = WeakRecyclerAdapter.size - 1;
        PreviewImageActivity a = open(last);
        // Page 1 was not loaded when the cell was clicked, so the preview itself must fetch it.
        assertFalse(pagesAtOpen.contains(1));
        waitPage(a, last);

        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(last + 1);
        // The neighbour's image showing means page 1 has arrived in mItems.
        waitPage(a, last + 1);
        String sid = item(last + 1).getSid();
        // The new item must match the server's newest-first order at that position.
        assertEquals(serverSid(last + 1), sid);
        waitInfo(a);
        // After the swipe the info panel shows the new image's author.
        assertEquals(serverInfo(sid).getUser(), text(a, R.id.info_author));
    }

    @Test
    public void infoPanelShowsServerInfoAndReturnsSearches() throws Exception {
        PreviewImageActivity a = open(0);
        waitInfo(a);
        String sid = item(0).getSid();
        BestImg info = serverInfo(sid);
        assertEquals(info.getUser(), text(a, R.id.info_author));
        assertEquals(info.getLicense(), text(a, R.id.info_licence));
        assertEquals(String.valueOf(info.getLikes()), text(a, R.id.info_likes));
        // A top of zero shows as "0".
        assertEquals(info.getTop() == 0 ? "0" : String.valueOf(info.getTop()), text(a, R.id.info_rating));
        // One tag view per comma-separated part of the name.
        String[] tags = info.getName().split(",");
        LinearLayout tagViews = a.findViewById(R.id.ll_info_tags);
        assertEquals(tags.length, tagViews.getChildCount());
        LinearLayout colors = a.findViewById(R.id.box_colors);
        assertEquals(info.getColors().length, colors.getChildCount());

        // A tag click sets RESULT_OK with a text search and finishes the activity; the later
        // clicks overwrite the result intent.
        tagViews.getChildAt(0).findViewById(R.id.tag_text).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(result.getBooleanExtra("isDoSearch", false));
        assertEquals("text", result.getStringExtra("type"));
        // The query is the tag followed by the language between percent signs: tag "sea" with
        // language "en" gives "sea %en%".
        assertEquals(tags[0] + " %" + info.getLang() + "%", result.getStringExtra("query"));
        assertTrue(a.isFinishing());

        colors.getChildAt(0).findViewById(R.id.icon).performClick();
        String[] rgb = info.getColors()[0].split(",");
        result = shadowOf(a).getResultIntent();
        assertEquals("color", result.getStringExtra("type"));
        // The colour extra is packed from the first colour string: "12,200,7" gives Color.rgb(12,
        // 200, 7).
        assertEquals(Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])),
                result.getIntExtra("color", 0));

        a.findViewById(R.id.btn_similar).performClick();
        result = shadowOf(a).getResultIntent();
        assertEquals("similar", result.getStringExtra("type"));
        // The similar search carries the image's sid as its id.
        assertEquals(sid, result.getStringExtra("id"));
    }

    @Test
    public void addsAndRemovesFavourite() {
        PreviewImageActivity a = open(0);
        waitPage(a, 0);
        String sid = item(0).getSid();
        a.findViewById(R.id.add_favorite).performClick();
        // Adding marks the sid as liked and puts the item in the favourites list.
        assertTrue(LikeHelper.isLiked(sid));
        assertTrue(ImgObj.getFavoritesImages().contains(item(0)));
        // The add and delete buttons swap visibility.
        assertEquals(View.VISIBLE, a.findViewById(R.id.delete_favorite).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.add_favorite).getVisibility());

        a.findViewById(R.id.delete_favorite).performClick();
        assertFalse(LikeHelper.isLiked(sid));
        // Empty afterwards because this test added no other favourite.
        assertTrue(ImgObj.getFavoritesImages().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_favorite).getVisibility());
    }

    @Test
    public void ratesImage() throws Exception {
        PreviewImageActivity a = open(1);
        waitInfo(a);
        String sid = item(1).getSid();
        // The icon opens a dialog tagged "dialog"; idling runs the pending fragment transaction so
        // it can be found.
        a.findViewById(R.id.ic_rating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        RatingBar bar = dialog.requireView().findViewById(R.id.rating);
        bar.setRating(4f);
        // The listener is called directly with fromUser true, as a touch would report it.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);

        // Waits until a rate has been stored for the sid.
        TestSupport.waitFor(() -> RateHelper.getRate(sid) != 0);
        float top = serverInfo(sid).getTop();
        // The stored rate and the shown text equal the server's top after rating, not the 4 that
        // was given.
        assertEquals(top, RateHelper.getRate(sid), 0);
        assertEquals(String.valueOf(top), text(a, R.id.info_rating));
        // The rating icon switches to the orange star.
        assertEquals(R.drawable.ic_star_orange,
                shadowOf(((ImageView) a.findViewById(R.id.ic_rating)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void qrDialogShowsImageLink() throws Exception {
        PreviewImageActivity a = open(0);
        waitInfo(a);
        a.findViewById(R.id.qrcod).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        ImageView code = dialog.requireView().findViewById(R.id.qr_code);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // All pixels are read as ARGB ints, the form RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        // The code must hold the image URL for the current preview quality.
        assertEquals(DomainHelper.getUrl(a, FonApplication.imageQuality, item(0).getSid()), decoded);
    }

    @Test
    public void downloadSavesMarksAndListsFile_failureLeavesNone() throws Exception {
        File dir = new File(app.getFilesDir(), "downloads");
        // Downloads go into the app's files directory.
        FonApplication.sPathFolder = dir.getPath();
        PreviewImageActivity a = open(0);
        waitInfo(a);
        ImgObj item = item(0);
        a.findViewById(R.id.download).performClick();
        TestSupport.waitFor(() -> LoadedImgHelper.isDownloaded(item));
        // The file is named after the sid with ".jpg" and is not empty.
        assertTrue(new File(dir, item.getSid() + ".jpg").length() > 0);
        assertTrue(ImgObj.getDownloadImages().contains(item));
        // The download button hides once the image is downloaded.
        assertEquals(View.GONE, a.findViewById(R.id.download).getVisibility());

        // the server has no such file
        PreviewImageActivity b = open(1);
        waitInfo(b);
        // The private mDomain is replaced by reflection with a path the server holds no files
        // under, so this download fails.
        Field domain = PreviewImageActivity.class.getDeclaredField("mDomain");
        domain.setAccessible(true);
        domain.set(b, System.getProperty("fon.server") + "missing/");
        View download = b.findViewById(R.id.download);
        download.performClick();
        // The button hides while the download runs and comes back after the failure, with no file
        // kept and no record made.
        assertEquals(View.GONE, download.getVisibility());
        TestSupport.waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertFalse(new File(dir, item(1).getSid() + ".jpg").exists());
        assertFalse(LoadedImgHelper.isDownloaded(item(1)));
    }

    @Test
    public void slideshowMovesOnByItselfAndStopsOnTap() {
        PreviewImageActivity a = open(0);
        // Both first pages are loaded before starting, so the pager can move on.
        waitPage(a, 0);
        waitPage(a, 1);
        ViewPager pager = a.findViewById(R.id.pager);
        // The timer setting is in seconds; this is the interval in milliseconds.
        long interval = SettingsHelper.getSlideShowTimer(a) * 1000L;
        shadowOf(a).clickMenuItem(R.id.action_slideshow);
        assertTrue(PreviewImageActivity.isSlideShowRunning);

        // Half an interval leaves the pager on 0; the full interval moves it to 1.
        idle(interval / 2);
        assertEquals(0, pager.getCurrentItem());
        idle(interval / 2);
        assertEquals(1, pager.getCurrentItem());
        // Page 2's image is loaded before the next interval moves the pager there.
        waitPage(a, 2);
        idle(interval);
        assertEquals(2, pager.getCurrentItem());

        // Tapping the image stops the slideshow, and two more intervals leave the pager where it
        // was.
        page(a, 2).requireView().findViewById(R.id.image).performClick();
        assertFalse(PreviewImageActivity.isSlideShowRunning);
        idle(interval * 2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void shakeJumpsToAnotherImage() {
        // Shake mode is turned on before opening, and the preview starts on the last position of
        // page 0.
        SettingsHelper.saveShakeMode(app, true);
        PreviewImageActivity a = open(WeakRecyclerAdapter.size - 1);
        jolts(a, 6, true);
        idle(700);
        int current = ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
        assertTrue(current >= 0 && current <= 50);
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // The jump also vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void oneJoltAfterAShakeJumpStaysPut() throws Exception {
        SettingsHelper.saveShakeMode(app, true);
        PreviewImageActivity a = open(WeakRecyclerAdapter.size - 1);
        ViewPager pager = a.findViewById(R.id.pager);
        jolts(a, 6, true);
        idle(700);
        int jumped = pager.getCurrentItem();
        // Real time, since the pause after a jump is measured on another thread.
        Thread.sleep(1500); // the jump's pause of one second runs on its own thread
        // A single jolt after the pause is not enough for another jump.
        jolts(a, 1, true);
        idle(700);
        assertEquals(jumped, pager.getCurrentItem());
    }

    /** Sends a baseline and then count sideways (or up-down) jolts of 20 m/s². */
    static void jolts(PreviewImageActivity a, int count, boolean sideways) {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // Sends count + 1 events, even indices at 0 and odd ones at 20: count 1 gives 0 then 20.
        for (int i = 0; i <= count; i++) {
            float v = i % 2 == 0 ? 0 : 20;
            // Sideways puts the jolt on the x axis, otherwise on y; z holds 9.8 for gravity.
            float[] values = sideways ? new float[]{v, 0, 9.8f} : new float[]{0, v, 9.8f};
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(values)
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build());
        }
    }

    static void idle(long ms) {
        // Moves the paused main looper clock on and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

/*
 * Checks the conditions the preview features depend on: shaking needs shake mode and sideways
 * movement, the download buttons can sit on the left and a cancelled download leaves nothing
 * behind, back stops a slideshow without closing the screen, and the pager stops at the end of a
 * catalogue shorter than the grid expected. It reuses PreviewBase.open and the jolts and idle
 * helpers of PreviewJobsTest.
 */
package ru.pelvaFen.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;

/** Rules the preview's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PreviewRulesTest extends PreviewBase {

    @Test
    public void shakeNeedsShakeModeAndSidewaysJolts() {
        // Shake mode is not turned on before this open, so eight sideways jolts must neither
        // vibrate nor move the pager.
        PreviewImageActivity off = open(3);
        PreviewJobsTest.jolts(off, 8, true);
        PreviewJobsTest.idle(1000);
        Vibrator vibrator = (Vibrator) off.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(3, ((ViewPager) off.findViewById(R.id.pager)).getCurrentItem());
        // The first preview is finished before the second one opens.
        off.finish();

        SettingsHelper.saveShakeMode(app, true);
        PreviewImageActivity upDown = open(3);
        // With shake mode on, up-down jolts still do nothing; the vibrator from the first activity
        // is read again.
        PreviewJobsTest.jolts(upDown, 8, false);
        PreviewJobsTest.idle(1000);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(3, ((ViewPager) upDown.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void leftDownloadButtons_cancelledDownloadLeavesNoFile() {
        File dir = new File(app.getFilesDir(), "downloads");
        FonApplication.sPathFolder = dir.getPath();
        // Asks for the download buttons on the left, which shows as an ALIGN_PARENT_LEFT rule on
        // the download box.
        SettingsPref.setBtnDownloadingPosition(app, true);
        PreviewImageActivity a = open(0);
        RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) a.findViewById(R.id.box_download).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, box.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        waitInfo(a);
        a.findViewById(R.id.download).performClick();
        // The cancel button sits in the current page's fragment, not in the activity's own layout.
        a.getCurrentFragment().requireView().findViewById(R.id.download_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImgObj item = item(0);
        // The button coming back marks the end of the cancelled download; no file or record may
        // remain.
        TestSupport.waitFor(() -> a.findViewById(R.id.download).getVisibility() == View.VISIBLE);
        assertFalse(new File(dir, item.getSid() + ".jpg").exists());
        assertFalse(LoadedImgHelper.isDownloaded(item));
    }

    @Test
    public void backStopsSlideshowAndKeepsScreen() {
        PreviewImageActivity a = open(0);
        waitPage(a, 0);
        waitPage(a, 1);
        shadowOf(a).clickMenuItem(R.id.action_slideshow);
        // The slideshow hides the toolbar; back brings it back, stops the slideshow and keeps the
        // activity open.
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        a.onBackPressed();
        assertFalse(PreviewImageActivity.isSlideShowRunning);
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        // Two intervals in milliseconds pass without the pager moving from 0.
        PreviewJobsTest.idle(SettingsHelper.getSlideShowTimer(a) * 2000L);
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void swipingPastTheLastImageOfAShortCatalogueStops() {
        // The last position of the first page, so the preview fetches the next page.
        PreviewImageActivity a = open(99);
        ViewPager pager = a.findViewById(R.id.pager);
        // the grid promised 200; the neighbouring page 100 brings the short second page
        TestSupport.waitFor(() -> PreviewImageActivity.mItems.get(1) != null);
        // the catalogue holds 120 images
        assertEquals(120, pager.getAdapter().getCount());
        // Asking for index 120 of 120 images leaves the pager on the last index, 119.
        pager.setCurrentItem(120);
        assertEquals(119, pager.getCurrentItem());
    }
}

/*
 * Drives SettingsActivity's spinners, check boxes and seek bar, and checks what each stores in the
 * main prefs and what result the screen hands back. The package-private helpers ctx, open,
 * resultFlag and back are shared with the other settings tests. Spinner selections reach the
 * screen through posted callbacks, so each setSelection is followed by idling the main looper
 * before anything is read. Language and resolution choices change statics that outlive a test, and
 * reset restores them after each one.
 */
package ru.pelvaFen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.ui.activities.SettingsActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;

/** The switches and spinners of the settings screen, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    static Context ctx() {
        // The current test's application; Robolectric builds a new one per test.
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the settings for result and lets the first layout (and its spinner callbacks) run. */
    static SettingsActivity open() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(ctx(), SettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static boolean resultFlag(Activity a, String extra) {
        Intent data = shadowOf(a).getResultIntent();
        // All three must hold: RESULT_OK, a result intent, and the extra set to true; a missing
        // extra counts as false.
        return shadowOf(a).getResultCode() == Activity.RESULT_OK && data != null && data.getBooleanExtra(extra, false);
    }

    @After
    public void reset() {
        // The language and screen size a test changes are statics, so they go back to English and
        // zero here.
        FonApplication.Lang = "en";
        Locale.setDefault(Locale.ENGLISH);
        HttpHelper.mScreenWidth = 0;
        HttpHelper.mScreenHeigth = 0;
    }

    @Test
    public void languageIsStoredAndTheAppSwitchesToIt() {
        SettingsActivity a = open();
        ((Spinner) a.findViewById(R.id.spinner_lang)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ru", FonApplication.Lang);
        assertEquals("ru", ctx().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Both the list position and the default search language are stored.
        assertEquals(2, new PrefHelper(ctx(), "main").getInt("langPos", 0));
        assertEquals("ru", new PrefHelper(ctx(), "main").getString(SettingsPref.KEY_DEF_SEARCH_LANG, null));
        assertTrue(resultFlag(a, "extra_change_lang"));
        assertTrue(a.isFinishing());
    }

    /**
     * Presses back and returns the result the screen had set when back reached the platform, which
     * finishes it (and hands that result to the caller).
     */
    static Intent back(SettingsActivity a) {
        Intent[] result = new Intent[1];
        a.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Captured while the dispatch is running, before the activity finishes.
                result[0] = shadowOf(a).getResultIntent();
                // Disabled first, so the repeated dispatch skips this callback and goes on to the
                // remaining ones or to the default that finishes the activity.
                setEnabled(false);
                a.getOnBackPressedDispatcher().onBackPressed();
            }
        });
        // Calling the activity's own onBackPressed, not the dispatcher, lets any override in
        // SettingsActivity run before the dispatch.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        return result[0];
    }

    @Test
    public void checkBoxesAndIntervalStoreTheSettingsTheOtherScreensRead() {
        SettingsActivity a = open();
        a.findViewById(R.id.ch_shake_mode).performClick();
        a.findViewById(R.id.ch_save_wall).performClick();
        a.findViewById(R.id.ch_btn_download_left).performClick();
        SeekBar interval = a.findViewById(R.id.interval);
        // Progress 7 is stored as a 10-second timer, shown as 10 and seconds.
        interval.setProgress(7);
        assertTrue(SettingsHelper.isShakeMode(ctx()));
        assertFalse(SettingsHelper.isSaveFile(ctx()));
        assertTrue(SettingsPref.isBtnDownloadingPosition(ctx()));
        assertEquals(10, SettingsHelper.getSlideShowTimer(ctx()));
        assertEquals("10", ((TextView) a.findViewById(R.id.txt_interval_count)).getText().toString());
        assertEquals("seconds", ((TextView) a.findViewById(R.id.txt_interval_value)).getText().toString());
        // the top position of the bar has no interval: the timer stays
        interval.setProgress(8);
        assertEquals(10, SettingsHelper.getSlideShowTimer(ctx()));
        // Unlike the list switches, these controls keep the screen open.
        assertFalse(a.isFinishing());

        // reopened, the screen shows what was stored
        a = open();
        // The new instance reads position 7 and the checked shake box back from the prefs.
        assertEquals(7, ((SeekBar) a.findViewById(R.id.interval)).getProgress());
        assertTrue(((CheckBox) a.findViewById(R.id.ch_shake_mode)).isChecked());
    }

    @Test
    public void listSwitchesCloseTheScreenSoTheGridIsRebuilt() {
        SettingsActivity a = open();
        // Each of these switches finishes the screen, so a fresh instance is opened before the
        // next one.
        a.findViewById(R.id.ch_scrollbar).performClick();
        assertFalse(SettingsHelper.isShowScrollBar(ctx()));
        assertTrue(resultFlag(a, "extra_change_theme") && a.isFinishing());

        a = open();
        a.findViewById(R.id.ch_ViewRate).performClick();
        assertFalse(SettingsHelper.isViewRate(ctx()));
        assertTrue(resultFlag(a, "extra_change_theme") && a.isFinishing());

        a = open();
        // Turns the scroll bar back on, so the check below shows simplified mode itself turning it
        // off.
        a.findViewById(R.id.ch_scrollbar).performClick();
        a = open();
        a.findViewById(R.id.ch_simplified_mode).performClick();
        assertTrue(SettingsHelper.isSimplifiedMode(ctx()));
        // simplified mode turns the scroll bar off and hides its row and the rating row
        assertFalse(SettingsHelper.isShowScrollBar(ctx()));
        assertTrue(resultFlag(a, "extra_change_theme") && a.isFinishing());
        a = open();
        assertEquals(View.GONE, a.findViewById(R.id.llScrollbar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llChBxViewRate).getVisibility());
    }

    @Test
    public void savedResolutionsAreOfferedAndTheChoiceGoesBackToTheCaller() {
        new PrefHelper(ctx(), "main").saveString("add_res", "{\"res\":[\"1080x1920\",\"720x1280\"]}");
        SettingsActivity a = open();
        Spinner spinner = a.findViewById(R.id.spinner_resolution);
        // Two saved entries plus two others give four, with the last saved entry at position 3.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("720x1280", spinner.getAdapter().getItem(3));

        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing 720x1280 sets the stored width to 720 and HttpHelper's height to 1280, and
        // stores position 3.
        assertEquals(720, SettingsPref.getScreenWidth(ctx()));
        assertEquals(1280, HttpHelper.mScreenHeigth);
        assertEquals(3, new PrefHelper(ctx(), "main").getInt("resolutions", 0));

        // The caller learns of the change through the result that back returns.
        assertTrue(back(a).getBooleanExtra("extra_resolution_changes", false));
    }

    @Test
    public void choicesSwitchedBackToTheOpeningOnesAreStored() {
        FonApplication.SUBSCRIBED_STATUS = 1;   // subscribers get the sync row
        SettingsActivity a = open();
        // Reset right after opening, since this class's reset does not restore SUBSCRIBED_STATUS.
        FonApplication.SUBSCRIBED_STATUS = 0;
        Spinner resolution = a.findViewById(R.id.spinner_resolution);
        Spinner syncFav = a.findViewById(R.id.spinner_sync_fav);
        resolution.setSelection(1);
        syncFav.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SettingsHelper.getSyncFavMode(ctx()));
        // Both return to position 0 after having been moved; the stored values must follow.
        resolution.setSelection(0);
        syncFav.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The -1 default tells a missing key apart from a stored 0.
        assertEquals(0, new PrefHelper(ctx(), "main").getInt("resolutions", -1));
        assertEquals(0, SettingsHelper.getSyncFavMode(ctx()));
    }
}

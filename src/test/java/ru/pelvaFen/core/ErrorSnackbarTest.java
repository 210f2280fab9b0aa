/*
 * Checks that a screen derived from ErrorBaseActivity turns an ACTION_ERROR local broadcast into a
 * Snackbar, and ignores such broadcasts while paused. The Snackbar shows the ERROR_MSG extra, or
 * the general error string when the extra is absent. The static LocalBroadcastManager is reset by
 * reflection before each test. sendError posts a broadcast, and snackbarText idles the main looper
 * before reading the Snackbar text from the window.
 */
package ru.pelvaFen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.activities.ErrorBaseActivity;
import ru.pelvaFen.ui.activities.SettingsActivity;

/** An ACTION_ERROR local broadcast shows its message in a Snackbar on the screen in front. */
@RunWith(RobolectricTestRunner.class)
public class ErrorSnackbarTest {

    /** LocalBroadcastManager is static: drop the receivers of other tests' screens. */
    @Before
    public void freshBroadcastManager() throws Exception {
        // mInstance is the library's private static field. If it is renamed, this throws
        // NoSuchFieldException and every test in the class fails in setup.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The static field takes a null target. The next getInstance call then builds a new
        // manager with no receivers from earlier activities.
        instance.set(null, null);
    }

    private static String snackbarText(ErrorBaseActivity activity) {
        // LocalBroadcastManager.sendBroadcast delivers through the main thread's handler, so the
        // looper is idled first to let the receiver run and the Snackbar appear.
        shadowOf(Looper.getMainLooper()).idle();
        View v = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no Snackbar is in the window.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static void sendError(ErrorBaseActivity activity, String msg) {
        Intent intent = new Intent(ErrorBaseActivity.ACTION_ERROR);
        // With a null message the extra is left out entirely, which is the case that needs the
        // general error text.
        if (msg != null) intent.putExtra(ErrorBaseActivity.ERROR_MSG, msg);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Test
    public void errorBroadcastShowsSnackbarWithItsMessage() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Nothing may be shown before any broadcast is sent.
        assertNull(snackbarText(activity));

        sendError(activity, "Сервер недоступен");

        assertEquals("Сервер недоступен", snackbarText(activity));
    }

    @Test
    public void errorWithoutMessageShowsGeneralError() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        sendError(activity, null);

        assertEquals(activity.getString(R.string.error), snackbarText(activity));
    }

    @Test
    public void pausedScreenIgnoresErrors() {
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.pause();

        sendError(controller.get(), "lost");
        // The screen is resumed before the looper is idled, so the assertion also rules out the
        // message being shown late after resume.
        controller.resume();

        assertNull(snackbarText(controller.get()));
    }
}

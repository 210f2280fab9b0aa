/*
 * Tests the password-reset form. Before each test a test server is started and MainActivity is
 * built with the first start marked done. The forgot-password menu item is tapped, and the setup
 * waits for the fragment in the container and for its first captcha image. The fragment's captcha
 * listener is then wrapped, so that the id of each later captcha is recorded in `captcha` and
 * serves as the right answer. Tests fill the e-mail and code, tap the button, and judge the result
 * by the field errors and toasts.
 */
package ru.pelvaFen.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.CaptchaHelper;
import ru.pelvaFen.ui.activities.MainActivity;

/** Password reset through the fragment as MainActivity opens it from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFragmentTest {

    private MainActivity activity;
    private ForgotPasswordFragment fragment;
    /**
     * The id of the last captcha loaded after the wrapping; 0 while a newCaptcha call is still
     * waiting.
     */
    private int captcha;

    @Before
    public void open() {
        TestSupport.server();
        SettingsPref.setFirstStart(org.robolectric.RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the form the same way a user does, through the activity's menu.
        shadowOf(activity).clickMenuItem(R.id.action_forgot_password);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof ForgotPasswordFragment);
        fragment = (ForgotPasswordFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The listener is replaced only after the first image is shown, so the first captcha's id
        // is never recorded. For that reason each test calls newCaptcha before it needs an answer.
        TestSupport.waitFor(() -> image() != null);
        // note the number of every captcha loaded from now on
        CaptchaHelper.CaptchaListener shown = fragment.mCaptchaListener;
        // The wrapper passes every call on to the original listener, so the form still shows the
        // image and handles failure.
        fragment.mCaptchaListener = new CaptchaHelper.CaptchaListener() {
            @Override
            public void success(Bitmap bp, int id) {
                captcha = id;
                shown.success(bp, id);
            }

            @Override
            public void fail() {
                shown.fail();
            }
        };
    }

    private Bitmap image() {
        // A null drawable means that no captcha has been shown yet.
        ImageView iv = fragment.getView().findViewById(R.id.im_captcha);
        return iv.getDrawable() == null ? null : ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    private void newCaptcha() {
        // Clearing it to 0 makes the wait below end only on a new success. This relies on ids
        // never being 0; the first test checks that they are four-digit.
        captcha = 0;
        fragment.getView().findViewById(R.id.im_captcha).performClick();
        TestSupport.waitFor(() -> captcha != 0);
    }

    private void submit(String email, String code) {
        ((EditText) fragment.getView().findViewById(R.id.et_email)).setText(email);
        ((EditText) fragment.getView().findViewById(R.id.et_captcha)).setText(code);
        fragment.getView().findViewById(R.id.btn_forgot_password).performClick();
    }

    private CharSequence error(int layout) {
        // Gives null when the field shows no error.
        return ((TextInputLayout) fragment.getView().findViewById(layout)).getError();
    }

    /** Waits as long as a reply would take and checks that none came. */
    private void assertNothingSent(int toasts) {
        // The wait lasts a fixed 500 ms of wall time.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The form is still attached, so it was not closed.
        assertTrue(fragment.isAdded());
    }

    private String replyToast(int toasts) {
        // The count must grow past the count taken before the submit, so an older toast is not
        // mistaken for the reply.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void captchaLoadsAndTapLoadsANewOne() {
        Bitmap first = image();
        newCaptcha();
        assertNotNull(image());
        // A tap must bring a new image, not the same bitmap.
        assertNotSame(first, image());
        assertTrue(captcha >= 1000 && captcha <= 9999);
    }

    @Test
    public void invalidInputShowsItsErrorAndSendsNothing() {
        newCaptcha();
        int toasts = ShadowToast.shownToastCount();
        // The right code is used, so that only the e-mail errors show.
        String right = String.valueOf(captcha);
        submit("", right);
        assertEquals(activity.getString(R.string.error_empty_email), error(R.id.et_email_input_layout));
        // A value with nothing after the @ is an invalid e-mail.
        submit("anna@", right);
        assertEquals(activity.getString(R.string.error_invalid_email), error(R.id.et_email_input_layout));
        submit("anna@example.com", "");
        assertEquals(activity.getString(R.string.error_empty_captcha), error(R.id.et_captcha_input_layout));
        newCaptcha();
        // The code is off by one, and 9999 wraps to 1000, so it stays four digits and is always
        // wrong.
        submit("anna@example.com", String.valueOf(captcha == 9999 ? 1000 : captcha + 1));
        assertEquals(activity.getString(R.string.error_wrong_captcha), error(R.id.et_captcha_input_layout));
        assertNothingSent(toasts);
    }

    @Test
    public void validRequestIsSentAndHostIsTold() {
        newCaptcha();
        int toasts = ShadowToast.shownToastCount();
        submit("anna@example.com", String.valueOf(captcha));
        // MainActivity.onForgotPasswordSuccess closes the form and says the password was sent
        assertEquals(activity.getString(R.string.grid_password_sent), replyToast(toasts));
        // After success the activity has its grid again.
        assertNotNull(activity.getGrid());
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        newCaptcha();
        int toasts = ShadowToast.shownToastCount();
        submit("nobody@example.com", String.valueOf(captcha));
        // The server's refusal text is shown as it came.
        assertEquals("No account with this e-mail", replyToast(toasts));
        // On refusal the form stays open.
        assertTrue(fragment.isAdded());
    }

    @Test
    public void replyAfterLeavingTheFormIsDropped() {
        newCaptcha();
        int toasts = ShadowToast.shownToastCount();
        submit("nobody@example.com", String.valueOf(captcha));
        // The form is left before the reply can arrive.
        activity.getSupportFragmentManager().popBackStackImmediate();
        long end = System.currentTimeMillis() + 1000;
        // The 1 s wait gives the reply time to come; no new toast means that the reply was
        // dropped.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}

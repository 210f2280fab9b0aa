/*
 * Drives the settings screen's remove-ads switch, an ad banner built by AdsController, and account
 * deletion. Private fields are reached by reflection: BaseBillingActivity's mIabHelper is replaced
 * with a helper that answers paid, and AdView's mAdRequest is read to see that an ad was
 * requested. deleteAccount seeds a signed-in user and a liked image, confirms the deletion dialog
 * and waits for a toast. The two deletion tests differ in whether the identifier was first
 * registered with the test server. A paid run changes the static SUBSCRIBED_STATUS, so it is reset
 * after every test.
 */
package ru.pelvaFen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.settings.SettingsScreenTest.ctx;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.AdsController;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.ui.activities.SettingsActivity;
import ru.pelvaFen.ui.activities.BaseBillingActivity;
import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.util.IabResult;
import ru.pelvaFen.util.Purchase;

/** The remove-ads subscription and the deletion of the account, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndAdsTest {

    @After
    public void reset() {
        // The static outlives the test, so a paid run would otherwise leave later tests
        // subscribed.
        FonApplication.SUBSCRIBED_STATUS = 0;
    }

    /** Test-only store that answers paid, put in place of the screen's billing stand-in. */
    private static void answerPaid(SettingsActivity a) throws Exception {
        // getDeclaredField sees only a class's own fields, so the lookup goes to
        // BaseBillingActivity, where the field is declared, not to SettingsActivity.
        Field f = BaseBillingActivity.class.getDeclaredField("mIabHelper");
        f.setAccessible(true);
        // Only launchSubscriptionPurchaseFlow is overridden; it calls the listener at once with an
        // OK result and a subscription purchase for the requested sku, so the outcome is known
        // before performClick returns.
        f.set(a, new IabHelper(a, "") {
            @Override
            public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                                       OnIabPurchaseFinishedListener listener) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase("subs", sku));
            }
        });
    }

    @Test
    public void removeAdsGoesThroughBillingAndStaysOffUnpaid() throws Exception {
        SettingsActivity a = SettingsScreenTest.open();
        SwitchCompat removeAds = a.findViewById(R.id.switchRemoveAds);
        assertEquals(View.VISIBLE, a.findViewById(R.id.box_remove_ads).getVisibility());
        // First tap with the screen's own billing helper: the switch stays off, the status stays 0
        // and the screen stays open.
        removeAds.performClick();
        assertFalse(removeAds.isChecked());
        assertEquals(0, FonApplication.SUBSCRIBED_STATUS);
        assertFalse(a.isFinishing());

        // a store that answers paid: the subscription is kept and the caller reloads its ads
        answerPaid(a);
        removeAds.performClick();
        assertEquals(1, FonApplication.SUBSCRIBED_STATUS);
        assertTrue(SettingsScreenTest.resultFlag(a, "extra_ads_settings") && a.isFinishing());
    }

    @Test
    public void shownBannerRequestsAnAd() throws Exception {
        // The banner flag for the list goes into the main prefs before the controller is built and
        // asked to show or hide.
        new PrefHelper(ctx(), "main").saveBoolean("banner_state_list", true);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout box = new FrameLayout(a);
        new AdsController(a, box, AdsController.SCREEN_LIST).showOrHideAdsIfNeed();
        // the stand-in keeps the request that loadAd was given
        Field request = AdView.class.getDeclaredField("mAdRequest");
        request.setAccessible(true);
        // The banner is the box's first child; a non-null request shows loadAd was called on it.
        assertNotNull(request.get(box.getChildAt(0)));
    }

    /**
     * Every call starts from the same user, email and single liked image, and clears the
     * first-start flag; only the identifier changes. It returns once any toast appears, leaving
     * callers to tell success from refusal by the toast's text.
     */
    private static SettingsActivity deleteAccount(String user) {
        PrefHelper pref = new PrefHelper(ctx(), "main");
        pref.saveString("user", "anna");
        pref.saveString("email", "anna@example.com");
        SettingsPref.setFirstStart(ctx(), false);
        ImgObj fav = new ImgObj();
        fav.setSid("fav-1");
        fav.setIs_liked(true);
        fav.save();
        FonApplication.getInstance().setIdentificator(user);

        SettingsActivity a = SettingsScreenTest.open();
        // the row is laid out with a width, as the user sees and taps it
        View row = a.findViewById(R.id.delete_user);
        // Holds only after open has run a layout pass.
        assertTrue(row.isShown() && row.getWidth() > 0);
        row.performClick();
        // The dialog is added through a fragment transaction; idling the main looper commits it,
        // so the tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.requireView().findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    @Test
    public void deletedAccountClearsUserAndFavouritesAndAnswers1111() {
        TestSupport.server();
        String[] reg = new String[1];
        // Registering the identifier first gives the deletion request an account the server knows;
        // both callbacks fill reg, so the wait also ends on failure and the assert shows which
        // happened.
        HttpHelper.getInstance().getHttpService().regApp("key", "settings-test-user", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                reg[0] = s;
            }

            @Override
            public void failure(RetrofitError error) {
                reg[0] = "failure";
            }
        });
        TestSupport.waitFor(() -> reg[0] != null);
        assertEquals("ok", reg[0]);

        SettingsActivity a = deleteAccount("settings-test-user");
        assertEquals(ctx().getString(R.string.delete_user_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(1111, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        PrefHelper pref = new PrefHelper(ctx(), "main");
        assertNull(pref.getString("user", null));
        assertNull(pref.getString("email", null));
        // Deletion sets again the first-start flag that deleteAccount had cleared, and removes the
        // liked image row.
        assertTrue(SettingsPref.isFirstStart(ctx()));
        assertEquals(0, new Select().from(ImgObj.class).execute().size());
    }

    @Test
    public void serverRefusalShowsTheErrorAndKeepsTheAccount() {
        TestSupport.server();
        // This identifier was never registered, so the server refuses the deletion.
        SettingsActivity a = deleteAccount("nobody-registered");
        assertEquals(ctx().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNotEquals(1111, shadowOf(a).getResultCode());
        assertFalse(a.isFinishing());
        // The stored email and the liked row survive the refusal.
        assertEquals("anna@example.com", new PrefHelper(ctx(), "main").getString("email", null));
        assertEquals(1, new Select().from(ImgObj.class).execute().size());
    }
}

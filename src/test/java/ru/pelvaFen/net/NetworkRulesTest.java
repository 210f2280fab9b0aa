/*
 * Checks how DomainHelper.getUrl builds image URLs and switches from the main path to reserve
 * paths as DomainReserveHelper counts errors, counting them only while a network is active.
 * DomainReserveHelper is a singleton, so its instance is cleared by reflection before and after
 * each test, giving every test a helper built on its own context.
 */
package ru.pelvaFen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import ru.pelvaFen.TestSupport;
import ru.pelvaFen.helpers.DomainReserveHelper;
import ru.pelvaFen.ui.settings.DomainHelper;

/** Rules the network jobs rest on: the reserve image servers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        resetReserveHelper();
    }

    @After
    public void tearDown() throws Exception {
        resetReserveHelper();
    }

    /** DomainReserveHelper keeps the first context it gets, which is an earlier test's. */
    private static void resetReserveHelper() throws Exception {
        // Setting the private static mInstance to null makes the next getInstance call create a
        // new helper.
        Field f = DomainReserveHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void imageUrlMovesToReserveServersAfterOnlineErrors() throws Exception {
        DomainReserveHelper reserve = DomainReserveHelper.getInstance(ctx);
        // Quality 0 gives the s1 path with 180x320; quality 2 gives 360x640, as checked further
        // down.
        String main = HttpHelper.BASE_URL + "s1/180x320/10100.jpg";
        assertEquals(main, DomainHelper.getUrl(ctx, 0, "10100"));
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info the device counts as offline, and the next three errors are
        // not counted.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 3; i++) reserve.trackError();
        assertEquals("errors while offline do not count", main, DomainHelper.getUrl(ctx, 0, "10100"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, two errors leave the main URL in place and the third switches to the s2
        // reserve.
        for (int i = 0; i < 2; i++) reserve.trackError();
        assertEquals(main, DomainHelper.getUrl(ctx, 0, "10100"));
        reserve.trackError();
        assertTrue(DomainHelper.getUrl(ctx, 0, "10100").contains("/s2/"));
        // Three more errors move on to s3.
        for (int i = 0; i < 3; i++) reserve.trackError();
        assertEquals(HttpHelper.BASE_URL + "s3/360x640/10100.jpg",
                DomainHelper.getUrl(ctx, 2, "10100"));
        // Three more wrap round to s2 rather than going back to the main path.
        for (int i = 0; i < 3; i++) reserve.trackError();
        assertTrue("reserves are taken in turn", DomainHelper.getUrl(ctx, 0, "10100").contains("/s2/"));

        // reset returns the URL to the main path.
        reserve.reset();
        assertEquals(main, DomainHelper.getUrl(ctx, 0, "10100"));
    }
}

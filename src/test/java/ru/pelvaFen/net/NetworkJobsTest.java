/*
 * Exercises the app's HTTP calls against a running server: a page of images, one image's info, app
 * registration and captcha loading, with some cases pointed at a local port where nothing listens.
 * The page and info helpers turn Retrofit's asynchronous callbacks into return values: into fills
 * one of two AtomicReferences, the helper polls until either is set, and any RetrofitError fails
 * the test. HttpHelper.BASE_URL and the screen size fields are static and outlive a test, so
 * restore puts them back after every test.
 */
package ru.pelvaFen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.pelvaFen.FonApplication;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.utils.App;
import ru.pelvaFen.wallpapers.auto.entities.BestImg;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;

/** The app's requests against the running server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * Read when the test instance is built, before any test repoints the URL, so restore and
     * imageInfoComesBack always see the original address.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String base = HttpHelper.BASE_URL;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void restore() {
        HttpHelper.BASE_URL = base;
        // The screen size fields are zeroed after every test so the next test starts from the same
        // values whatever the app set during this one.
        HttpHelper.mScreenWidth = 0;
        HttpHelper.mScreenHeigth = 0;
    }

    /** Points the app at a port where nothing listens. */
    static String closedPortUrl() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes when the try block ends, so
        // the returned URL names a port with nothing listening and requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/";
        }
    }

    /**
     * Success stores the parsed body and failure stores the error; callers wait until one of the
     * two references is non-null.
     */
    static <T> Callback<T> into(AtomicReference<T> ref, AtomicReference<RetrofitError> error) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                ref.set(t);
            }

            @Override
            public void failure(RetrofitError e) {
                error.set(e);
            }
        };
    }

    static List<ImgObj> page(int spn, int nrzr) {
        AtomicReference<ImagesRes> res = new AtomicReference<>();
        AtomicReference<RetrofitError> err = new AtomicReference<>();
        // Asks for the first page with the given spn and nrzr, the other search fields left null
        // or "0".
        HttpHelper.getInstance().getHttpService().getImages(
                RequestHelper.getSearchData(null, 1, null, spn, null, null, nrzr, "0", "0", "0"), into(res, err));
        // Both references still null means the request is in flight.
        TestSupport.waitFor(() -> res.get() != null || err.get() != null);
        // Checked before reading res, so a failed request reports its RetrofitError instead of a
        // NullPointerException.
        assertNull(err.get());
        return res.get().getId();
    }

    static BestImg info(String sid) {
        AtomicReference<BestImgRes> res = new AtomicReference<>();
        AtomicReference<RetrofitError> err = new AtomicReference<>();
        // An unknown sid still completes without a RetrofitError; the inner object is then null,
        // which imageInfoComesBack relies on.
        HttpHelper.getInstance().getHttpService().info(RequestHelper.getInfoData(sid), into(res, err));
        TestSupport.waitFor(() -> res.get() != null || err.get() != null);
        assertNull(err.get());
        return res.get().getId();
    }

    @Test
    public void pageOfImagesIsParsedIntoImgObjs() {
        List<ImgObj> list = page(100, 0);
        assertEquals(100, list.size());
        ImgObj first = list.get(0);
        assertNotNull(first.getSid());
        // Either counter being positive is enough; this only proves the like and down fields were
        // parsed.
        assertTrue(first.getLike() > 0 || first.getDown() > 0);
    }

    @Test
    public void imageInfoComesBack() {
        String sid = page(100, 0).get(0).getSid();
        BestImg img = info(sid);
        assertEquals(sid, img.getId());
        // The domain begins with the base address, so the image files come from the same server as
        // the API.
        assertTrue(img.getDomain().startsWith(base));
        assertFalse(img.getName().isEmpty());
        // The first colour is three decimal numbers joined by commas, such as "12,200,7".
        assertTrue(img.getColors()[0].matches("\\d+,\\d+,\\d+"));
        assertTrue(img.getNrzr() > 0);
        assertNull(info("no-such-id"));
    }

    @Test
    public void registerAppStoresIdOnlyOnOk() throws Exception {
        PrefHelper prefs = new PrefHelper(ctx, "main");
        HttpHelper.BASE_URL = closedPortUrl();
        App.registerApp(ctx, "install-down");
        // Waits 700 ms of real time so the background request to the closed port has time to fail
        // before the check.
        long end = System.currentTimeMillis() + 700;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(prefs.getString("install_id", null));

        // The base address is restored before the second call so registration can reach the
        // server.
        HttpHelper.BASE_URL = base;
        App.registerApp(ctx, "install-ok");
        TestSupport.waitFor(() -> "install-ok".equals(prefs.getString("install_id", null)));
        // A successful registration stores the id both in the "main" preferences and on
        // FonApplication.
        assertEquals("install-ok", FonApplication.getInstance().getIdentificator());
    }

    @Test
    public void captchaFailsWhenTheServerIsDown() throws Exception {
        // A one-element array, because a local captured by the anonymous listener must be
        // effectively final.
        boolean[] failed = {false};
        CaptchaHelper helper = new CaptchaHelper();
        helper.setListener(new CaptchaHelper.CaptchaListener() {
            @Override
            public void success(Bitmap bp, int captcha) {
            }

            @Override
            public void fail() {
                failed[0] = true;
            }
        });
        HttpHelper.BASE_URL = closedPortUrl();
        helper.loadCaptcha();
        // Passes once the listener's fail callback runs for the unreachable captcha request.
        TestSupport.waitFor(() -> failed[0]);
    }
}

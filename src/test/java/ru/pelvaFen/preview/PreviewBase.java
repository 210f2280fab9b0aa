/*
 * Shared setup for the preview tests: open starts MainActivity against the server, waits for the
 * grid's first page, clicks a cell and builds PreviewImageActivity from the intent the grid
 * started for result, so the preview gets the extras a real tap gives. PreviewImageActivity,
 * LikeHelper and LoadedImgHelper keep their items in static fields, and resetStatics clears them
 * before and after every test so pages, favourites and downloads never carry over. The server
 * helpers read JSON straight from the address in the fon.server property with Gson, giving
 * expected values that don't come through the app's own networking.
 */
package ru.pelvaFen.preview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.fragments.ImageGridFragment;
import ru.pelvaFen.ui.fragments.PreviewImageFragment;
import ru.pelvaFen.wallpapers.auto.entities.BestImg;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;

/** Opens the preview the way a grid cell does, and reads what the server holds. */
abstract class PreviewBase {

    final Application app = RuntimeEnvironment.getApplication();
    /** The pages the grid held when its cell was clicked. */
    Set<Integer> pagesAtOpen;

    /**
     * Running both before and after means a test starts clean even when an earlier test class left
     * the statics set.
     */
    @Before
    @After
    public void resetStatics() {
        // Clears the preview's loaded pages and returns the slideshow and lifecycle flags to their
        // starting values.
        PreviewImageActivity.mItems = new HashMap<>();
        PreviewImageActivity.mItemsArray = null;
        PreviewImageActivity.isSlideShowRunning = false;
        PreviewImageActivity.onActivityStatus = true;
        PreviewImageActivity.onActivityFinish = false;
        LikeHelper.mItems.clear();
        LoadedImgHelper.mItems.clear();
    }

    /** The app's grid with its first page, a click on cell position, and the preview it starts. */
    PreviewImageActivity open(int position) {
        TestSupport.server();
        SettingsPref.setFirstStart(app, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the grid fragment exists and page 0 of its adapter's item map has arrived.
        TestSupport.waitFor(() -> grid(main) != null && grid(main).getAdapter().getItems().get(0) != null);
        // A copy of the keys at click time, so a test can tell later whether the preview itself
        // loaded a page.
        pagesAtOpen = new HashSet<>(grid(main).getAdapter().getItems().keySet());
        grid(main).getAdapter().onItemClick(position, null);
        // Robolectric records the started intent instead of launching it; it is then passed to a
        // fresh preview activity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
    }

    private static ImageGridFragment grid(MainActivity main) {
        return main.getGrid();
    }

    static ImgObj item(int position) {
        // mItems is keyed by page, then by absolute position; with a page size of 100, position
        // 150 is looked up in page 1 under key 150.
        return PreviewImageActivity.mItems.get(position / WeakRecyclerAdapter.size).get(position);
    }

    /** The page at position once it shows its image, else null. */
    static PreviewImageFragment page(PreviewImageActivity a, int position) {
        // A page counts only once it has a view, its position argument matches and its image holds
        // a drawable.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreviewImageFragment && f.getView() != null
                    && f.requireArguments().getInt("position") == position
                    && ((ImageView) f.getView().findViewById(R.id.image)).getDrawable() != null) {
                return (PreviewImageFragment) f;
            }
        }
        return null;
    }

    /** Waits for the page's image; the clock moves on, as Picasso hands out its results in timed batches. */
    static PreviewImageFragment waitPage(PreviewImageActivity a, int position) {
        // Ten seconds of real time before the loop gives up.
        long end = System.currentTimeMillis() + 10000;
        while (page(a, position) == null) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Each turn moves the paused main looper 50 ms on so timed batches get delivered, then
            // sleeps 20 ms so background threads make real progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return page(a, position);
    }

    static void waitInfo(PreviewImageActivity a) {
        // The info panel turning visible is used as the sign that the info request has finished.
        TestSupport.waitFor(() -> a.findViewById(R.id.data_info).getVisibility() == View.VISIBLE);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T> T get(String path, Class<T> type) throws Exception {
        // One trailing slash is removed from the property before appending a path that starts with
        // "/", so the URL never gets a double slash.
        URL url = new URL(System.getProperty("fon.server").replaceAll("/$", "") + path);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        }
    }

    static BestImg serverInfo(String sid) throws Exception {
        return get("/api/info?id=" + sid, BestImgRes.class).getId();
    }

    /** The id of the image at position of the newest-first list (pages of 100 end at spn). */
    static String serverSid(int position) throws Exception {
        // spn is the end of the position's page: position 150 gives (1 + 1) * 100 = 200, position
        // 99 gives 100; the request carries the app's screen width and height.
        ImagesRes res = get("/api/images?top=0&spn=" + (position / 100 + 1) * 100
                + "&w=" + HttpHelper.mScreenWidth + "&h=" + HttpHelper.mScreenHeigth, ImagesRes.class);
        // The index inside that page: position 150 gives 50.
        return res.getId().get(position % 100).getSid();
    }
}

/*
 * Checks how MainActivity reacts to results returned by the preview and settings screens. Expected
 * ids come straight from stubs/server/catalogue.csv and are compared with the ids in every loaded
 * page of the adapter. Because each result replaces the grid, answer delivers a result and waits
 * for a different adapter with a first page. resetSize clears the static screen size one test
 * sets, so later tests are not filtered by it.
 */
package ru.pelvaFen.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.grid.GridHelper.adapter;
import static ru.pelvaFen.grid.GridHelper.advance;
import static ru.pelvaFen.grid.GridHelper.cell;
import static ru.pelvaFen.grid.GridHelper.startMain;
import static ru.pelvaFen.grid.GridHelper.waitFirstPage;

import android.app.Activity;
import android.content.Intent;

import com.activeandroid.query.Delete;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.activities.SettingsActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;

/** What MainActivity does with the answers of the preview and of the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityResultsTest {

    @After
    public void resetSize() {
        HttpHelper.mScreenWidth = 0;
        HttpHelper.mScreenHeigth = 0;
    }

    /** Catalogue images (id) of the stand-in server that pass the filter over their csv fields. */
    static Set<String> catalogue(Predicate<String[]> filter) throws Exception {
        Set<String> ids = new HashSet<>();
        // The path is relative to the working directory. Each line is split on ";": field 0 must
        // be "img" and field 1 is the id, and the filters pick the other fields by index.
        for (String line : Files.readAllLines(Paths.get("stubs/server/catalogue.csv"))) {
            String[] f = line.split(";");
            if (f[0].equals("img") && filter.test(f)) ids.add(f[1]);
        }
        return ids;
    }

    static Set<String> shown(WeakImagesAdapter adapter) {
        Set<String> ids = new HashSet<>();
        // Takes the union over every loaded page, so the result does not depend on page
        // boundaries.
        adapter.getItems().values().forEach(page -> page.values().forEach(i -> ids.add(i.getSid())));
        return ids;
    }

    private static ShadowActivity.IntentForResult openPreview(MainActivity a) {
        // Tapping the first cell must open PreviewImageActivity for a result.
        cell(a, 0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PreviewImageActivity.class.getName(), preview.intent.getComponent().getClassName());
        return preview;
    }

    private static WeakImagesAdapter answer(MainActivity a, ShadowActivity.IntentForResult request, int code, Intent data) {
        WeakImagesAdapter before = adapter(a);
        shadowOf(a).receiveResult(request.intent, code, data);
        // Compares adapter identity so that the old grid's first page is not mistaken for the new
        // one.
        TestSupport.waitFor(() -> adapter(a) != before && adapter(a).getItems().get(0) != null);
        return adapter(a);
    }

    @Test
    public void previewSearchesShowTheMatchingGridAndBackReturns() throws Exception {
        MainActivity a = startMain();
        waitFirstPage(a);

        WeakImagesAdapter text = answer(a, openPreview(a), Activity.RESULT_OK, new Intent()
                .putExtra("isDoSearch", true).putExtra("type", "text").putExtra("query", " sea %1%"));
        // The text search " sea %1%" is titled "sea" and should show the rows whose field 3 is "1"
        // and whose field 2 contains "sea".
        assertEquals(catalogue(f -> f[3].equals("1") && f[2].contains("sea")), shown(text));
        assertEquals(a.getString(R.string.grid_search, "sea"), MainActivity.mTitleSection);

        WeakImagesAdapter section = answer(a, openPreview(a), Activity.RESULT_OK, new Intent()
                .putExtra("isShowSection", true).putExtra("section", "Animals").putExtra("nrzr", 3));
        // A section result with nrzr 3 shows every row whose field 4 is "3", titled with the
        // section name.
        assertEquals(catalogue(f -> f[4].equals("3")), shown(section));
        assertEquals("Animals", MainActivity.mTitleSection);

        String sid = section.getItems().get(0).get(0).getSid();
        WeakImagesAdapter similar = answer(a, openPreview(a), Activity.RESULT_OK, new Intent()
                .putExtra("isDoSearch", true).putExtra("type", "similar").putExtra("id", sid));
        Set<String> same = catalogue(f -> f[4].equals("3"));
        same.remove(sid);
        // The similar search for an image from section 3 returns the rest of that section, without
        // the image itself.
        assertEquals(same, shown(similar));

        // Three back presses undo the three results, returning to the "New" grid with a full first
        // page.
        a.getOnBackPressedDispatcher().onBackPressed();
        a.getOnBackPressedDispatcher().onBackPressed();
        a.getOnBackPressedDispatcher().onBackPressed();
        TestSupport.waitFor(() -> "New".equals(MainActivity.mTitleSection));
        assertEquals(100, waitFirstPage(a).getItems().get(0).size());
    }

    @Test
    public void resolutionChangeFromSettingsReloadsEveryTabsGrid() throws Exception {
        MainActivity a = startMain();
        waitFirstPage(a);
        advance(600);
        TabLayout tabs = a.findViewById(R.id.tabs);
        // Tab 1 is loaded first so that it has a grid that the resolution change must replace.
        tabs.getTabAt(1).view.performClick();
        waitFirstPage(a);
        tabs.getTabAt(0).view.performClick();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        // The size is set before the result arrives, so the reload uses 2560x1440.
        HttpHelper.mScreenWidth = 2560;
        HttpHelper.mScreenHeigth = 1440;
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("extra_resolution_changes", true));
        // An image qualifies in either orientation: 1440x2560 counts, because its larger side is
        // at least 2560 and its smaller side at least 1440.
        Set<String> big = catalogue(f -> Math.max(Integer.parseInt(f[5]), Integer.parseInt(f[6])) >= 2560
                && Math.min(Integer.parseInt(f[5]), Integer.parseInt(f[6])) >= 1440);
        // Fewer than 100 matches fit on one page, so the item count equals the set size exactly.
        assertTrue(big.size() > 0 && big.size() < 100);
        TestSupport.waitFor(() -> adapter(a).getItems().get(0) != null && shown(adapter(a)).equals(big));
        assertEquals(big.size(), adapter(a).getItemCount());
        tabs.getTabAt(1).view.performClick();
        // Tab 1 must also reload with the new size.
        TestSupport.waitFor(() -> shown(adapter(a)).equals(big));
    }

    @Test
    public void deletedAccountStartsOverAtTheDeviceScreen() {
        MainActivity a = startMain();
        ImgObj item = waitFirstPage(a).getItems().get(0).get(0);
        cell(a, 0).findViewById(R.id.box_tgl_favorite).performClick();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();

        // what the account deletion dialog does before answering 1111
        SettingsPref.setFirstStart(RuntimeEnvironment.getApplication(), true);
        // Deletes every ImgObj row with a non-empty sid, removing the like made above.
        new Delete().from(ImgObj.class).where("sid != ''").execute();
        // Result code 1111 makes MainActivity finish and start a new MainActivity, which will show
        // the first-run screen.
        shadowOf(a).receiveResult(settings.intent, 1111, new Intent());

        assertFalse(LikeHelper.isLiked(item.getSid()));
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

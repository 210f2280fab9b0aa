/*
 * Drives MainActivity's wallpaper grid end to end against the server that TestSupport.server()
 * provides, using GridHelper to start the activity, wait for pages, lay out the screen and reach
 * cells. The adapter keeps loaded pages in a map by page index, each page mapping global positions
 * to images, with 100 per page. A page is requested only after a delay once cells near it are
 * bound, so tests advance the main-looper clock and poll with TestSupport.waitFor. The tests cover
 * paging, a failed first load and retry, likes and favourites, rating, deleting downloads, tabs
 * and the splash. The helpers at the end create download files and read the server's JSON API
 * directly to get expected values.
 */
package ru.pelvaFen.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.grid.GridHelper.adapter;
import static ru.pelvaFen.grid.GridHelper.advance;
import static ru.pelvaFen.grid.GridHelper.cell;
import static ru.pelvaFen.grid.GridHelper.grid;
import static ru.pelvaFen.grid.GridHelper.layout;
import static ru.pelvaFen.grid.GridHelper.startMain;
import static ru.pelvaFen.grid.GridHelper.waitFirstPage;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.server.StandInServer;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SettingsActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.dialogs.RateDialogFragment;
import ru.pelvaFen.ui.settings.SettingsHelper;

/** The wallpaper grid as MainActivity shows it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @Test
    public void loadsFirstPageThenNextPageOnScroll() {
        MainActivity a = startMain();
        WeakImagesAdapter adapter = waitFirstPage(a);
        // Page 0 is full: 100 images.
        assertEquals(100, adapter.getItems().get(0).size());
        // the developers' message that comes with the page is shown above the grid
        TextView warning = a.findViewById(R.id.error_text);
        assertEquals(View.VISIBLE, a.findViewById(R.id.box_error).getVisibility());
        assertEquals("Test catalogue of the server stand-in", warning.getText().toString());
        // a full page promises another one; it is not asked for before the user scrolls there
        assertEquals(200, adapter.getItemCount());
        layout(a);
        advance(5000);
        assertNull(adapter.getItems().get(1));

        RecyclerView rv = grid(a).getView().findViewById(R.id.recycler_view);
        // Position 150 falls in page 1 (positions 100 to 199). The 1100 ms step outlasts the
        // one-second request delay.
        rv.scrollToPosition(150);
        layout(a);
        advance(1100);
        TestSupport.waitFor(() -> adapter.getItems().get(1) != null);
        // the catalogue holds 120 images: the second page has the last 20
        assertEquals(20, adapter.getItems().get(1).size());
        assertEquals(120, adapter.getItemCount());
        assertTrue(adapter.getItems().get(1).containsKey(119));
    }

    @Test
    public void serverDownShowsErrorBoxAndRetryLoads() {
        // The server is stopped before the activity starts, so the first page request fails. The
        // finally block restarts the server even if an assertion fails.
        StandInServer.stop();
        MainActivity a;
        View retry;
        try {
            a = startMainWithoutServer();
            retry = grid(a).getView().findViewById(R.id.btn_try_again);
            // The retry button's parent is the error box that replaces the recycler view.
            View errorBox = (View) retry.getParent();
            TestSupport.waitFor(() -> errorBox.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, grid(a).getView().findViewById(R.id.recycler_view).getVisibility());
        } finally {
            TestSupport.server();
        }
        // With the server back, retry loads page 0, shows the grid and hides the error box.
        retry.performClick();
        waitFirstPage(a);
        TestSupport.waitFor(() -> grid(a).getView().findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
    }

    /**
     * Unlike GridHelper.startMain, this does not start the server, so the stopped server stays
     * down.
     */
    private static MainActivity startMainWithoutServer() {
        SettingsPref.setFirstStart(RuntimeEnvironment.getApplication(), false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void likeStoresFavouriteShownInListAndUnlikeRemovesIt() {
        MainActivity a = startMain();
        WeakImagesAdapter adapter = waitFirstPage(a);
        ImgObj item = adapter.getItems().get(0).get(0);
        View cell = cell(a, 0);
        // Tapping the heart stores a local like and one favourite row before the server is told
        // anything.
        cell.findViewById(R.id.box_tgl_favorite).performClick();

        assertTrue(LikeHelper.isLiked(item.getSid()));
        assertEquals(1, ImgObj.getFavoritesImages().size());
        // the server does not know the like yet: its count plus one is shown
        assertEquals(String.valueOf(item.getLike() + 1), ((TextView) cell.findViewById(R.id.count_like)).getText().toString());

        // The favourites menu item builds a new grid holding just the liked image and sets the
        // section title.
        shadowOf(a).clickMenuItem(R.id.action_favorites);
        WeakImagesAdapter fav = waitFirstPage(a);
        assertEquals(1, fav.getItemCount());
        assertEquals(item.getSid(), fav.getItems().get(0).get(0).getSid());
        assertEquals(a.getString(R.string.grid_favorites), MainActivity.mTitleSection);

        cell(a, 0).findViewById(R.id.box_tgl_favorite).performClick();
        assertFalse(LikeHelper.isLiked(item.getSid()));
        assertTrue(ImgObj.getFavoritesImages().isEmpty());
        shadowOf(a).clickMenuItem(R.id.action_favorites);
        // Reopening favourites must yield a new, empty adapter, not the one from before.
        TestSupport.waitFor(() -> adapter(a) != fav && adapter(a).getItemCount() == 0);
    }

    @Test
    public void unlikeKeepsDownloadedImage() {
        MainActivity a = startMain();
        ImgObj item = waitFirstPage(a).getItems().get(0).get(0);
        // Registers a <sid>.jpg in the download folder as a download. A like followed by an unlike
        // must not remove that download row.
        LoadedImgHelper.checkAndAddFile(downloadFile(item.getSid()));
        View toggle = cell(a, 0).findViewById(R.id.box_tgl_favorite);
        toggle.performClick();
        toggle.performClick();
        assertFalse(LikeHelper.isLiked(item.getSid()));
        assertEquals(1, ImgObj.getDownloadImages().size());
        assertTrue(LoadedImgHelper.isDownloaded(item));
    }

    @Test
    public void rateFromCellSendsVoteAndShowsNewRating() throws Exception {
        // the rating text is shown only with "view rate" off
        SettingsHelper.saveViewRate(RuntimeEnvironment.getApplication(), false);
        MainActivity a = startMain();
        ImgObj item = waitFirstPage(a).getItems().get(0).get(5);
        cell(a, 5).findViewById(R.id.box_rate).performClick();
        // Zero-length idling runs the pending fragment transaction so the "rate" dialog fragment
        // can be found.
        advance(0);
        RateDialogFragment dialog = (RateDialogFragment) a.getSupportFragmentManager().findFragmentByTag("rate");
        RatingBar bar = dialog.getView().findViewById(R.id.rating);
        bar.setRating(4.5f);
        // The listener is called directly with fromUser true, as a touch would call it. A
        // successful vote closes the dialog.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4.5f, true);
        TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("rate") == null);

        JsonObject info = info(item.getSid());
        // The server stores the vote on a doubled scale: 4.5 stars become 9.
        assertEquals(9, info.get("vote").getAsInt());
        String shown = ((TextView) cell(a, 5).findViewById(R.id.info_rating)).getText().toString();
        // The cell shows the server's new "top" value with one decimal in US format, for example
        // 4.25 shows as "4.3".
        assertEquals(String.format(Locale.US, "%.1f", info.get("top").getAsFloat()), shown);
        // after a restart the user's own vote comes with the page
        assertEquals(9, waitFirstPage(startMain()).getItems().get(0).get(5).getVote());
    }

    @Test
    public void failedRateLetsTheUserRateAgain() {
        MainActivity a = startMain();
        waitFirstPage(a);
        cell(a, 5).findViewById(R.id.box_rate).performClick();
        advance(0);
        RateDialogFragment dialog = (RateDialogFragment) a.getSupportFragmentManager().findFragmentByTag("rate");
        RatingBar bar = dialog.getView().findViewById(R.id.rating);
        // The server is stopped only after the dialog is open, so only the vote request fails. The
        // result is a general_error toast, and the bar stays enabled for another try.
        StandInServer.stop();
        try {
            bar.setRating(3f);
            bar.getOnRatingBarChangeListener().onRatingChanged(bar, 3f, true);
            TestSupport.waitFor(() -> a.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestSupport.server();
        }
        assertTrue(bar.isEnabled());
    }

    @Test
    public void pageWhoseRequestFastScrollingCancelledIsAskedForAgain() {
        MainActivity a = startMain();
        WeakImagesAdapter adapter = waitFirstPage(a);
        // page 1 is asked for, then page 0 within the second: page 1's request is cancelled
        grid(a).loadImages(150);
        grid(a).loadImages(0);
        advance(1100);
        grid(a).loadImages(150);
        advance(1100);
        TestSupport.waitFor(() -> adapter.getItems().get(1) != null);
    }

    @Test
    public void deleteFromDownloadsRemovesRowAndFile() {
        MainActivity a = startMain();
        ImgObj item = waitFirstPage(a).getItems().get(0).get(3);
        // An empty file named after the item's sid is registered, so the downloads grid has
        // exactly one cell.
        DocumentFile file = downloadFile(item.getSid());
        LoadedImgHelper.checkAndAddFile(file);

        shadowOf(a).clickMenuItem(R.id.action_downloads);
        TestSupport.waitFor(() -> adapter(a).getItemCount() == 1);
        cell(a, 0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);

        assertFalse(file.exists());
        assertTrue(ImgObj.getDownloadImages().isEmpty());
        layout(a);
        // A fresh layout and a wait beyond the request delay let any reload finish, and the grid
        // still has no items.
        advance(1100);
        assertEquals(0, adapter(a).getItemCount());
    }

    @Test
    public void popularAndBestTabsShowTheServersOrderAndRandomLoadsWhenSelected() throws Exception {
        MainActivity a = startMain();
        waitFirstPage(a);
        advance(600);
        TabLayout tabs = a.findViewById(R.id.tabs);
        // Tabs 1 and 2 correspond to the server's top=1 and top=2 lists. The page order must match
        // the server's "id" array position by position.
        for (int top = 1; top <= 2; top++) {
            tabs.getTabAt(top).view.performClick();
            HashMap<Integer, ImgObj> page = waitFirstPage(a).getItems().get(0);
            JsonArray server = get("api/images?spn=100&top=" + top + "&w=" + HttpHelper.mScreenWidth
                    + "&h=" + HttpHelper.mScreenHeigth).getAsJsonArray("id");
            assertEquals(server.size(), page.size());
            for (int i = 0; i < page.size(); i++) {
                assertEquals(server.get(i).getAsJsonObject().get("id").getAsString(), page.get(i).getSid());
            }
        }
        tabs.getTabAt(3).view.performClick();
        // The random tab has no page at the moment it is selected; its first 100 images load only
        // after that.
        assertNull(a.getGrid().getAdapter().getItems().get(0));
        assertEquals(100, waitFirstPage(a).getItems().get(0).size());
    }

    @Test
    public void heartTappedInOneTabIsCheckedInAnother() {
        MainActivity a = startMain();
        String sid = waitFirstPage(a).getItems().get(0).get(0).getSid();
        advance(600);
        // A like given in tab 0 shows as a checked heart on the same image in tab 1, whose first
        // image is that same sid.
        cell(a, 0).findViewById(R.id.box_tgl_favorite).performClick();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        assertEquals(sid, waitFirstPage(a).getItems().get(0).get(0).getSid());
        assertTrue(((CompoundButton) cell(a, 0).findViewById(R.id.tgl_favorite)).isChecked());
    }

    @Test
    public void splashShowsUntilTheFirstPageUnlessSettingsTurnItOff() {
        TestSupport.server();
        SettingsPref.setFirstStart(RuntimeEnvironment.getApplication(), false);
        // create() alone shows the splash. It is hidden only after the full lifecycle and the
        // first page.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create();
        View splash = start.get().findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        waitFirstPage(start.start().resume().visible().get());
        assertEquals(View.GONE, splash.getVisibility());

        // Clicking the splash checkbox in settings once turns the splash off, so the next
        // MainActivity shows none even after create only.
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.ch_splash).performClick();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.GONE, next.findViewById(R.id.splash).getVisibility());
    }

    static DocumentFile downloadFile(String sid) {
        File dir = new File(FonApplication.sPathFolder);
        dir.mkdirs();
        File f = new File(dir, sid + ".jpg");
        try {
            // createNewFile returns false when the file exists, so either outcome passes and
            // repeat calls are allowed.
            assertTrue(f.createNewFile() || f.exists());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return DocumentFile.fromFile(f);
    }

    private static JsonObject info(String sid) throws Exception {
        String user = FonApplication.getInstance().getIdentificator();
        // An identifier of null is sent as an empty user parameter.
        return get("api/info?id=" + sid + "&user=" + (user == null ? "" : user)).getAsJsonObject("id");
    }

    private static JsonObject get(String path) throws Exception {
        // The path is appended with no separator, so the fon.server property must end with "/".
        URL url = new URL(System.getProperty("fon.server") + path);
        try (InputStreamReader r = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }
}

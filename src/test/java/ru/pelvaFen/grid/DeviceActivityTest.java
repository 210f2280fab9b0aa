/*
 * Tests the first-run DeviceActivity. On a first start, MainActivity hands over to it once and
 * clears the first-start flag. The resolution dialog lists the sizes the server returns and saves
 * the chosen one as screen width and height. Both the next and skip buttons go on to MainActivity,
 * and skip also passes a snackbar message.
 */
package ru.pelvaFen.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.activities.DeviceActivity;
import ru.pelvaFen.ui.activities.MainActivity;

/** The first-run screen: the server's resolutions, and both ways on to the grid. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    /**
     * The application context used to read the SettingsPref values the screens write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartOpensDeviceScreenOnce() {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start MainActivity finishes itself and starts DeviceActivity in its place.
        assertTrue(main.isFinishing());
        assertEquals(DeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The flag is cleared by that first start, which is why the second MainActivity below
        // stays open.
        assertFalse(SettingsPref.isFirstStart(app));
        // the next start shows the grid
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again.isFinishing());
    }

    @Test
    public void listsServerResolutionsAndStoresTheChosenOne() {
        TestSupport.server();
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        a.findViewById(R.id.tvResolution).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView rv = dialog.findViewById(R.id.rv_dialog_device_resolution);
        // The dialog's adapter is only set once the resolutions have arrived, so the count is
        // checked after polling for it.
        TestSupport.waitFor(() -> rv.getAdapter() != null);
        // three device groups on the server: 4 + 2 + 2 sizes
        assertEquals(8, rv.getAdapter().getItemCount());
        // A manual measure and layout pass makes the RecyclerView create view holders. Without it,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 400, 2000);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1080x1920", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Clicking row 1 ("1080x1920") should show the size, store width 1080 and height 1920, and
        // dismiss the dialog.
        row.performClick();

        assertEquals("1080x1920", ((TextView) a.findViewById(R.id.tvSize)).getText().toString());
        assertEquals(1080, SettingsPref.getScreenWidth(app));
        assertEquals(1920, SettingsPref.getScreenHeight(app));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nextAndSkipLeadToMainActivity() {
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        a.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        DeviceActivity b = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        b.findViewById(R.id.btnSkip).performClick();
        Intent skip = shadowOf(b).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), skip.getComponent().getClassName());
        // The skip path carries the "all sizes" string under EXTRA_SNACKBAR for MainActivity to
        // show.
        assertEquals(b.getString(R.string.displays_all_sizes_of_wallpaper), skip.getStringExtra(DeviceActivity.EXTRA_SNACKBAR));
        assertTrue(b.isFinishing());
    }
}

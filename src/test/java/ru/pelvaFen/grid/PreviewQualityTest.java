package ru.pelvaFen.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.grid.GridHelper.advance;
import static ru.pelvaFen.grid.GridHelper.cell;
import static ru.pelvaFen.grid.GridHelper.startMain;
import static ru.pelvaFen.grid.GridHelper.waitFirstPage;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SettingsActivity;

/**
 * The preview quality chosen in Settings, as the grid loads it. A screen wider than 320 px shows
 * the setting; decoded pictures keep their real size here (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewQualityTest {

    private static Spinner quality() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.spinner_quality);
    }

    @Test
    public void highQualityIsKeptAndTheGridLoadsTheBiggerPreviews() {
        quality().setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // the next start reads it back, and Settings shows it
        FonApplication.imageQuality = 0;
        FonApplication.getInstance().onCreate();
        assertEquals(2, quality().getSelectedItemPosition());

        // the server draws each preview at the size asked for: High is 360x640
        MainActivity a = startMain();
        waitFirstPage(a);
        ImageView image = cell(a, 0).findViewById(R.id.image);
        TestSupport.waitFor(() -> {
            advance(250);
            return image.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }
}

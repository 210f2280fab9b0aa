/*
 * Starts the app as the launcher would under Robolectric and records what it shows. The test marks
 * the first run as done, builds MainActivity from the launch intent and waits for the grid's first
 * page. It then lays out and idles the main looper until every visible cell has hidden its
 * preloading view, or until 8 seconds pass. Finally it prints the title, the cell counts and the
 * first ids, and renders the window into target/screen.png.
 */
package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.fragments.ImageGridFragment;

/**
 * The app's start under Robolectric (README): starts the server stand-in, launches MainActivity as
 * the launcher does (past the first-run screen), lets the grid load, prints what the screen shows
 * and saves a picture of it to target/screen.png. Run with
 * mvn -B -o test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /**
     * 360x640 dp at xhdpi (2 pixels per dp) gives 720x1280 pixels, so the layout and the bitmap
     * match the configured screen.
     */
    private static final int W = 720, H = 1280;

    @Test
    public void start() throws Exception {
        TestSupport.server();
        SettingsPref.setFirstStart(RuntimeEnvironment.getApplication(), false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()))
                .setup().get();
        ImageGridFragment grid = a.getGrid();
        // Waits until the adapter holds its first page of items.
        TestSupport.waitFor(() -> grid.getAdapter().getItems().get(0) != null);

        View root = a.getWindow().getDecorView();
        RecyclerView rv = grid.getView().findViewById(R.id.recycler_view);
        // let the visible cells load their pictures (Picasso answers on the main looper)
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && !picturesShown(rv)) {
            // Measures and lays out the window on each pass, so the RecyclerView binds cells for
            // the data loaded so far.
            layout(root);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Gives the picture loading threads real time to finish.
            Thread.sleep(50);
        }
        layout(root);

        System.out.println("Screen: " + a.getSupportActionBar().getTitle());
        System.out.println("Cells in the grid: " + grid.getAdapter().getItemCount()
                + ", on screen: " + rv.getChildCount());
        StringBuilder ids = new StringBuilder();
        // Takes at most six ids, reading each from the first page at the cell's position.
        for (int i = 0; i < Math.min(6, rv.getChildCount()); i++) {
            ids.append(grid.getAdapter().getItems().get(0).get(i).getSid()).append(' ');
        }
        System.out.println("First images: " + ids.toString().trim());

        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File out = new File("target/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, W, H);
    }

    private static boolean picturesShown(RecyclerView rv) {
        // No cells yet counts as not shown, so the wait goes on.
        if (rv.getChildCount() == 0) return false;
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A visible preloading view means that cell's picture has not arrived.
            if (rv.getChildAt(i).findViewById(R.id.preloading).getVisibility() == View.VISIBLE) return false;
        }
        return true;
    }
}

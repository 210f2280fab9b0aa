package ru.pelvaFen.grid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.fragments.ImageGridFragment;

/** Shared steps of the grid tests: the app started past its first-run screen. */
final class GridHelper {

    private GridHelper() {
    }

    static MainActivity startMain() {
        TestSupport.server();
        SettingsPref.setFirstStart(RuntimeEnvironment.getApplication(), false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ImageGridFragment grid(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getGrid();
    }

    static WeakImagesAdapter adapter(MainActivity a) {
        return grid(a).getAdapter();
    }

    /** Waits until the current grid holds its first page. */
    static WeakImagesAdapter waitFirstPage(MainActivity a) {
        TestSupport.waitFor(() -> adapter(a).getItems().get(0) != null);
        return adapter(a);
    }

    /** Lays the screen out (binding the visible cells). */
    static void layout(MainActivity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
    }

    static View cell(MainActivity a, int position) {
        layout(a);
        RecyclerView rv = grid(a).getView().findViewById(R.id.recycler_view);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets delayed messages (the 1 s page request debounce) run. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

package ru.pelvaFen.preview;

import android.view.View;
import androidx.fragment.app.Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.fragments.PreviewImageFragment;

@RunWith(RobolectricTestRunner.class)
public class ScratchDebugTest extends PreviewBase {
    @Test
    public void debug() throws Exception {
        PreviewImageActivity a = open(0);
        for (int k = 0; k < 20; k++) {
            TestSupport.waitFor(() -> true);
            Thread.sleep(300);
        }
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            System.err.println("FRAG " + f + " args=" + f.getArguments() + " view=" + f.getView());
            if (f.getView() != null) {
                System.err.println(" image=" + ((android.widget.ImageView) f.getView().findViewById(R.id.image)).getDrawable()
                    + " progress=" + f.getView().findViewById(R.id.progress).getVisibility()
                    + " error=" + f.getView().findViewById(R.id.error).getVisibility());
            }
        }
        System.err.println("CACHE " + java.util.Arrays.toString(new java.io.File(app.getCacheDir(), "preview").list()));
    }
}

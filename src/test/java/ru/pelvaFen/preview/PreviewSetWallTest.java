/*
 * Checks that the preview's set-wallpaper button opens SetWallActivity on a FileProvider content
 * URI for the image cached under cache/wallpaper, and what that screen then does with it. setWall
 * prepares the app's FileProvider, opens the preview through PreviewBase's open and waitInfo, taps
 * the button and picks the SetWallActivity intent out of the started ones. Both tests start from
 * the screen it builds. One sets a scrolling home wallpaper wider than the screen, and the other
 * reads the image back through the URI handed to another app, which closes a ParcelFileDescriptor
 * and so needs ShadowPfd.
 */
package ru.pelvaFen.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.nio.file.Files;
import java.util.Map;

import ru.pelvaFen.R;
import ru.pelvaFen.ShadowWallpapers;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.activities.SetWallActivity;

/** The preview's set-wallpaper button and the screen it opens (position 0 is a 1920x1080 image). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowWallpapers.class, PreviewSetWallTest.ShadowPfd.class})
public class PreviewSetWallTest extends PreviewBase {

    /**
     * Robolectric's own closes the descriptor through JDK internals that Java 17 keeps shut
     * without --add-opens java.base/java.io; the file itself is closed before that step.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowPfd extends ShadowParcelFileDescriptor {
        @Implementation
        @Override
        protected void close() throws IOException {
            // Only InaccessibleObjectException is swallowed; an IOException from the real close
            // still reaches the caller.
            try {
                super.close();
            } catch (InaccessibleObjectException ignored) {
            }
        }
    }

    /** The set-wallpaper screen for the image at position, as the preview's button opens it. */
    private SetWallActivity setWall(int position) throws Exception {
        // the app's own FileProvider, as declared in the manifest (Robolectric starts none);
        // its roots, kept across tests, lie in the data folder of this one
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.buildContentProvider(FileProvider.class)
                .create(app.getPackageManager().resolveContentProvider("ru.pelvaFen.fileprovider", 0));
        PreviewImageActivity a = open(position);
        waitInfo(a);
        a.findViewById(R.id.ic_set_wallpaper).performClick();
        // A one-element array, since the lambda can only capture an effectively final local; it
        // carries the matched intent out of the wait.
        Intent[] next = new Intent[1];
        // the grid's start of the preview comes first in the queue
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(SetWallActivity.class.getName()));
        Intent intent = next[0];
        assertEquals("content://ru.pelvaFen.fileprovider/cache/wallpaper/" + item(position).getSid() + ".jpg",
                String.valueOf(intent.getData()));
        // setup runs create, start and resume, so the returned screen is ready for clicks.
        return Robolectric.buildActivity(SetWallActivity.class, intent).setup().get();
    }

    @Test
    public void landscapeImageSetsInScrollMode() throws Exception {
        ShadowWallpapers.reset();
        SetWallActivity s = setWall(0);
        s.findViewById(R.id.set_wall_notfix).performClick();
        View frame = s.findViewById(R.id.frame);
        // The frame turns visible only later, so its state is polled, calling
        // PreviewJobsTest.idle(100) before each check.
        TestSupport.waitFor(() -> {
            PreviewJobsTest.idle(100);
            return frame.getVisibility() == View.VISIBLE;
        });
        s.findViewById(R.id.action_bar_title).performClick();
        s.findViewById(R.id.screen_home).performClick();
        // Waiting for the system-screen bitmap, which ShadowWallpapers.reset cleared at the start,
        // shows the apply has finished.
        TestSupport.waitFor(() -> ShadowWallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap w = ShadowWallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Position 0 is landscape, so in scroll mode the bitmap comes out wider than the device
        // screen.
        assertTrue(w.getWidth() > SettingsPref.getRealScreenWidth(app));
    }

    @Test
    public void otherAppGetsContentUriOfTheImage() throws Exception {
        SetWallActivity s = setWall(0);
        s.findViewById(R.id.set_other).performClick();
        // The set_other button starts a chooser that wraps an ACTION_ATTACH_DATA intent.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        Uri uri = attach.getData();
        assertEquals(s.getIntent().getData(), uri);
        File file = new File(app.getCacheDir(), "wallpaper/" + item(0).getSid() + ".jpg");
        // Equal bytes show that the URI the other app gets maps to the cached file the screen was
        // opened on.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }
}

/*
 * Checks PathHelper.getFolderDownload for each download place under Robolectric's storage shadows.
 * With external storage mounted and no removable card, places 0 and 2 give a "7Fon" folder in
 * shared Pictures, and places 1 and 3 give internal files. With storage removed, 0 and 2 fall back
 * to internal files. When the app's external files directory is marked as a mounted removable
 * card, place 2 gives a "fon" folder there, while place 0 stays in Pictures.
 */
package ru.pelvaFen.folders;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import ru.pelvaFen.helpers.PathHelper;

/** PathHelper.getFolderDownload: place 0 shared storage, 1 internal, 2 SD card, and their fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPlaceTest {

    /**
     * The application context, whose files and external files directories the expected paths are
     * built from.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private String internal() {
        return ctx.getFilesDir().getAbsolutePath();
    }

    private String pictures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "7Fon").getAbsolutePath();
    }

    @Test
    public void withoutSdCardPlacesFallBackToSharedThenInternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(pictures(), PathHelper.getFolderDownload(ctx, 0));
        assertEquals(internal(), PathHelper.getFolderDownload(ctx, 1));
        assertEquals(pictures(), PathHelper.getFolderDownload(ctx, 2));
        // Place 3 is not one of the three named places and is expected to give internal storage.
        assertEquals(internal(), PathHelper.getFolderDownload(ctx, 3));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With no shared storage, both the shared place and the card place fall back to internal
        // storage.
        assertEquals(internal(), PathHelper.getFolderDownload(ctx, 0));
        assertEquals(internal(), PathHelper.getFolderDownload(ctx, 2));
    }

    /** The app's external files lie on a removable card (Robolectric shows one volume only). */
    @Test
    public void sdCardPlaceIsTheAppFolderOnTheCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Index 0 is the only volume Robolectric reports, and it serves as the card here.
        File appDir = ctx.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(appDir, true);
        ShadowEnvironment.setExternalStorageState(appDir, Environment.MEDIA_MOUNTED);

        File card = new File(appDir.getAbsolutePath().replaceFirst("/Android/data/.*$", "")); // <card>/Android/data/<pkg>/files
        // The card place is the app's own files directory on the card, including the package name,
        // with a "fon" folder inside.
        assertEquals(new File(card, "Android/data/ru.pelvaFen/files/fon").getAbsolutePath(), PathHelper.getFolderDownload(ctx, 2));
        // Having a card does not move place 0 away from shared Pictures.
        assertEquals(pictures(), PathHelper.getFolderDownload(ctx, 0));
    }
}

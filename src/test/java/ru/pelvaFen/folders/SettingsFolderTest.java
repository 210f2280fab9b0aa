/*
 * Tests the settings screen's download-folder handling under Robolectric. setUp creates the
 * folders "old" and "new" under the app's files dir, fills "old" with two jpg files and a text
 * file, and points FonApplication.sPathFolder at it. tearDown clears that static field.
 * chooseNewFolder drives the folder-picker round trip; the tests then confirm or cancel the dialog
 * that follows and check the static path, the saved preference, the shown path and the copied
 * files. The last test toggles the "add to gallery" checkbox and watches for a .nomedia file in
 * the current folder.
 */
package ru.pelvaFen.folders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.TestSupport;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.activities.SettingsActivity;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;

/** The download folder in the settings: choosing another one, and hiding it from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFolderTest {

    /**
     * oldDir is the starting download folder that holds the fixture files; newDir starts empty and
     * is the folder the picker hands back.
     */
    private File oldDir, newDir;

    @Before
    public void setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        oldDir = new File(ctx.getFilesDir(), "old");
        newDir = new File(ctx.getFilesDir(), "new");
        // mkdirs returns false for a folder that already exists, so setUp requires both folders to
        // be absent beforehand.
        assertTrue(oldDir.mkdirs() && newDir.mkdirs());
        // The set mixes a numeric name, a name with a leading letter and a non-image. The first
        // test expects only sids "123" and "456" to become downloads and notes.txt to stay behind.
        for (String name : new String[]{"123.jpg", "f456.jpg", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(oldDir, name))) {
                // Each file holds its own name as bytes, so the copy check can compare contents
                // exactly.
                out.write(name.getBytes());
            }
        }
        // The tests treat this static as the current download folder, and each check compares it
        // with oldDir or newDir.
        FonApplication.sPathFolder = oldDir.getAbsolutePath();
    }

    @After
    public void tearDown() {
        // Static state outlives the test instance, so it is reset to keep the next test from
        // starting in this test's folder.
        FonApplication.sPathFolder = null;
    }

    /** Taps "choose folder" and hands back what the picker returns for newDir. */
    private SettingsActivity chooseNewFolder() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.choose_folder).performClick();
        // The click must have started FileManagerActivity for a result. The captured request
        // intent is what the fake result is matched against.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FileManagerActivity.class.getName(), picker.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra(FileManagerActivity.RESULT_SELECTED_DIR, newDir.getAbsolutePath());
        // RESULT_OK carrying newDir under RESULT_SELECTED_DIR mimics the picker. Idling the main
        // looper then lets the activity handle the result and show its confirmation dialog.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static AlertDialog dialog() {
        // The cast assumes the newest dialog is the AppCompat confirmation shown after the picker
        // returns.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Set<String> downloadedSids() {
        // Collects the sid of every row from getDownloadImages; as a set, the result ignores order
        // and duplicates.
        Set<String> sids = new TreeSet<>();
        for (ImgObj obj : ImgObj.getDownloadImages()) sids.add(obj.getSid());
        return sids;
    }

    @Test
    public void confirmedNewFolderGetsTheImagesAndBecomesTheDownloadFolder() throws Exception {
        SettingsActivity a = chooseNewFolder();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File copied = new File(newDir, "f456.jpg");
        // The copy is not finished when the click returns, so the test polls until both download
        // rows exist and the copied file has content.
        TestSupport.waitFor(() -> downloadedSids().size() == 2 && copied.length() > 0);
        // The leading "f" of "f456.jpg" is not part of the registered sid, so the expected set is
        // "123" and "456".
        assertEquals(new TreeSet<>(Arrays.asList("123", "456")), downloadedSids());
        assertArrayEquals("f456.jpg".getBytes(), Files.readAllBytes(copied.toPath()));
        assertTrue(new File(newDir, "123.jpg").exists());
        assertFalse(new File(newDir, "notes.txt").exists());

        // Confirming stores the new path in three places, all checked: the static field, the saved
        // custom folder and the dirPath text.
        assertEquals(newDir.getAbsolutePath(), FonApplication.sPathFolder);
        assertEquals(newDir.getAbsolutePath(), SettingsPref.getCustomPathFolder(a));
        assertEquals(newDir.getAbsolutePath(), ((TextView) a.findViewById(R.id.dirPath)).getText().toString());
    }

    @Test
    public void cancelledNewFolderLeavesTheDownloadFolder() {
        SettingsActivity a = chooseNewFolder();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the cancel posted, so the checks below see the final state.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(oldDir.getAbsolutePath(), FonApplication.sPathFolder);
        // Cancelling saves no custom folder, and newDir stays empty because nothing was copied.
        assertNull(SettingsPref.getCustomPathFolder(a));
        assertEquals(0, newDir.list().length);
        assertEquals(oldDir.getAbsolutePath(), ((TextView) a.findViewById(R.id.dirPath)).getText().toString());
    }

    @Test
    public void addToGalleryRemovesNoMediaAndTurningItOffPutsItBack() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox addToGallery = a.findViewById(R.id.ch_add_to_gallery);
        File noMedia = new File(oldDir, ".nomedia");
        // The box starts checked. Unchecking creates .nomedia in the current folder (oldDir), and
        // checking again deletes it.
        assertTrue(addToGallery.isChecked());

        addToGallery.performClick();
        assertFalse(SettingsPref.isAddToGallery(a));
        assertTrue(noMedia.exists());

        addToGallery.performClick();
        assertTrue(SettingsPref.isAddToGallery(a));
        assertFalse(noMedia.exists());
    }
}

/*
 * Builds a fake document tree in the cache directory, registers it with TreeProvider, and points
 * FonApplication.sPathFolder at its URI so that PathHelper.getDownloadedFolder returns a DocFIle.
 * The test then checks the formatted path, the plain and filtered listings, removal by name and
 * lookup by name. The files on disk confirm that a removal really happened. tearDown clears the
 * static folder path so other tests do not see this tree.
 */
package ru.pelvaFen.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.IFile;

/** A download folder granted as a document tree (an SD card folder picked in the system picker). */
@RunWith(RobolectricTestRunner.class)
public class DocFIleTest {

    @After
    public void tearDown() {
        FonApplication.sPathFolder = null;
    }

    /**
     * A TreeSet makes the comparison independent of the order in which the provider lists
     * children.
     */
    static TreeSet<String> names(DocumentFile[] files) {
        TreeSet<String> names = new TreeSet<>();
        for (DocumentFile f : files) names.add(f.getName());
        return names;
    }

    @Test
    public void listsOnlyValidImagesAndRemovesOneByName() throws Exception {
        File base = new File(RuntimeEnvironment.getApplication().getCacheDir(), "docs");
        // The directory is named after the document id "primary:Pictures", the same id later
        // passed to TreeProvider.register.
        File dir = new File(base, "primary:Pictures");
        // mkdirs creates the tree directory and also a folder named "99.jpg", so the folder list
        // contains a directory that carries an image-like name.
        assertTrue(new File(dir, "99.jpg").mkdirs());
        // Six files plus the "99.jpg" folder give seven children. Only "123.jpg" and "f45.jpg" are
        // expected to pass the filter.
        List<String> all = Arrays.asList("123.jpg", "f45.jpg", "ab1.jpg", "7.JPG", "notes.txt", "1234567890123.jpg");
        for (String name : all) assertTrue(new File(dir, name).createNewFile());

        Uri tree = TreeProvider.register(base, "primary:Pictures");
        FonApplication.sPathFolder = tree.toString();
        IFile folder = PathHelper.getDownloadedFolder();
        assertTrue(folder instanceof DocFIle && folder.isUri());
        // The "primary" volume is expected to appear as "SDCard" in the path shown to the user.
        assertEquals("SDCard/Pictures", ((DocFIle) folder).getFormattedFullPath());

        // listFiles returns every child unfiltered, folders and non-images included: 6 files + 1
        // folder = 7.
        assertEquals(7, folder.listFiles().length);
        assertEquals(new TreeSet<>(Arrays.asList("123.jpg", "f45.jpg")), names(folder.listFilesWithFilter()));

        assertTrue(folder.removeFile("f45.jpg"));
        assertFalse(new File(dir, "f45.jpg").exists());
        // A second removal of the same name must return false, because the file is already gone.
        assertFalse(folder.removeFile("f45.jpg"));
        assertEquals(new TreeSet<>(Arrays.asList("123.jpg")), names(folder.listFilesWithFilter()));
        // getFile still finds the remaining image by its exact name.
        assertEquals("123.jpg", folder.getFile("123.jpg").getName());
    }
}

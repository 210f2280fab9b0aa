/*
 * Drives FileManagerActivity as a folder picker over Robolectric's external storage, which setUp
 * mounts with read and write permission granted. open starts the picker with folder creation
 * allowed. rows lays the RecyclerView out in a tall fixed frame so every entry is bound, then
 * reads the names in order, and click taps a row by its name. The tests check listing order,
 * moving into folders and back up, the result of the done action, refusal of a folder that has
 * vanished, and the hint and system tree picker used for a removable card.
 */
package ru.pelvaFen.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;

/** The folder picker, opened for result as SettingsActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    /**
     * The root of the mounted external storage, where each test creates its folders and files.
     */
    private File storage;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        storage = Environment.getExternalStorageDirectory();
    }

    static FileManagerActivity open() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class);
        // Allows folder creation, the same option the settings screen passes when it opens the
        // picker.
        it.putExtra("mIsAbilityCreateFolder", true);
        FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class, it).setup().get();
        // Idling lets listing work posted during setup finish before any rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The names the list shows, top to bottom ("..." is the way up). */
    static List<String> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // A RecyclerView creates child views only after measure and layout. The 4000-pixel height
        // lets every row in these small listings be laid out and read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.txt_file_name)).getText().toString());
        return names;
    }

    static void click(Activity a, String name) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // An unknown name gives index -1, getChildAt returns null, and the test fails on the next
        // call.
        int i = rows(a).indexOf(name);
        // The click goes to the row's folder_layout, which carries the listener, rather than to
        // the row view itself.
        rv.getChildAt(i).findViewById(R.id.folder_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File mkdirs(File dir) {
        // mkdirs returns false for a folder that already exists, so each test must use names not
        // created earlier in that test.
        assertTrue(dir.mkdirs());
        return dir;
    }

    @Test
    public void listsFoldersThenFilesAndGoesInAndUp() throws Exception {
        File b = mkdirs(new File(storage, "b"));
        mkdirs(new File(storage, "A"));
        new File(storage, "c.jpg").createNewFile();
        new File(storage, "a.txt").createNewFile();
        new File(b, "inner.jpg").createNewFile();
        mkdirs(new File(b, "sub"));

        FileManagerActivity a = open();
        // Folders come first ("A" before "b" ignoring case), then files, all below the "..."
        // entry.
        assertEquals(Arrays.asList("...", "A", "b", "a.txt", "c.jpg"), rows(a));

        click(a, "b");
        // The action bar title shows the absolute path of the folder currently shown.
        assertEquals(b.getAbsolutePath(), a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("...", "sub", "inner.jpg"), rows(a));

        // The "..." row goes back to the parent folder and its listing.
        click(a, "...");
        assertEquals(storage.getAbsolutePath(), a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("...", "A", "b", "a.txt", "c.jpg"), rows(a));

        // a file is no folder: it only asks for one
        click(a, "c.jpg");
        assertEquals(a.getString(R.string.please_select_folder), ShadowToast.getTextOfLatestToast());
        // Tapping a file leaves the current folder unchanged.
        assertEquals(storage.getAbsolutePath(), a.getSupportActionBar().getTitle());
    }

    @Test
    public void doneReturnsAWritableFolderAndRefusesOneItCannotWrite() {
        File b = mkdirs(new File(storage, "b"));
        File gone = mkdirs(new File(storage, "gone"));

        FileManagerActivity a = open();
        click(a, "b");
        // The done menu item returns the folder now shown, as an absolute path under
        // RESULT_SELECTED_DIR.
        shadowOf(a).clickMenuItem(R.id.action_done);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(b.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra(FileManagerActivity.RESULT_SELECTED_DIR));

        // the chosen folder vanished (e.g. the card was taken out): it can't be written to
        FileManagerActivity other = open();
        click(other, "gone");
        // The folder is deleted after moving into it and before pressing done, so the write check
        // fails at done time.
        assertTrue(gone.delete());
        shadowOf(other).clickMenuItem(R.id.action_done);
        // The picker stays open, and a toast asks the user to pick another folder.
        assertFalse(other.isFinishing());
        assertEquals(other.getString(R.string.lbl_no_permission_choose_another), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdCardFolderIsPickedInTheSystemPickerAfterAHint() {
        File card = mkdirs(new File(storage, "card"));
        // Marking the folder as removable storage makes the picker treat it as a card.
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        File docs = new File(RuntimeEnvironment.getApplication().getCacheDir(), "docs");
        mkdirs(new File(docs, "primary:Pictures"));
        // The tree URI stands for what the system picker would hand back.
        Uri tree = TreeProvider.register(docs, "primary:Pictures");

        FileManagerActivity a = open();
        click(a, "card");
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.lbl_hint_sd_card), ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        // Confirming the hint is what launches the system tree picker.
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The tree URI is delivered as the picker's result, which must finish the activity.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertTrue(a.isFinishing());
        // The returned value is the document URI built from the tree and its document id, not the
        // tree URI itself.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Pictures").toString(),
                shadowOf(a).getResultIntent().getStringExtra(FileManagerActivity.RESULT_SELECTED_DIR));
    }

    /** Folders first, then files; each group by name ignoring case, "A" before "a" on a tie. */
    @Test
    public void ordersByNameIgnoringCase() throws Exception {
        // The names are created out of order, so the listing itself must sort them.
        for (String d : new String[]{"b", "a", "C", "A"}) mkdirs(new File(storage, d));
        for (String f : new String[]{"z.jpg", "B.jpg", "b.jpg", "10.jpg", "2.jpg"}) new File(storage, f).createNewFile();

        // Names compare as text, not as numbers: "10.jpg" sorts before "2.jpg" because '1' comes
        // before '2'.
        assertEquals(Arrays.asList("...", "A", "a", "b", "C", "10.jpg", "2.jpg", "B.jpg", "b.jpg", "z.jpg"), rows(open()));
    }
}

/*
 * Checks ImgObj persistence and two small helpers. img saves a row with a sid, liked and
 * downloaded flags and crop 7. The first test reads the favourite and downloaded lists, changes
 * rows through updateDb with a SET clause and its arguments, deletes a row, and checks that both
 * lists follow each change. The other tests cover setUser choosing the stored email over the
 * install id, and the lowercase hex output of MD5Utils.md5.
 */
package ru.pelvaFen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.util.MD5Utils;
import ru.pelvaFen.utils.App;

/** ImgObj rows through the ORM replacement: save, list, update, delete. */
@RunWith(RobolectricTestRunner.class)
public class ImgObjStoreTest {

    /**
     * Saves at once, so the static list queries see the row as soon as this returns.
     */
    private static ImgObj img(String sid, boolean liked, boolean downloaded) {
        ImgObj o = new ImgObj();
        o.setSid(sid);
        o.setIs_liked(liked);
        o.setIs_downloaded(downloaded);
        o.setCrop(7);
        o.save();
        return o;
    }

    private static List<String> sids(List<ImgObj> list) {
        List<String> s = new ArrayList<>();
        for (ImgObj o : list) s.add(o.getSid());
        return s;
    }

    @Test
    public void rowsAreListedUpdatedAndDeleted() {
        ImgObj a = img("a1", true, false);
        ImgObj b = img("b2", false, true);
        ImgObj c = img("c3", true, true);

        // a1 and c3 are liked, and b2 and c3 are downloaded. The expected order matches the order
        // in which the rows were saved.
        assertEquals(List.of("a1", "c3"), sids(ImgObj.getFavoritesImages()));
        assertEquals(List.of("b2", "c3"), sids(ImgObj.getDownloadImages()));
        // The crop value set in img must survive the save and reload.
        assertEquals(7, ImgObj.getDownloadImages().get(0).getCrop());

        // updateDb takes a SET clause with ? placeholders, followed by one value for each
        // placeholder in order.
        a.updateDb("is_liked = ?", false);
        // Two columns are changed in one call. The checks below confirm the flags saved earlier
        // are left as they were.
        b.updateDb("down_sync_status = ?, user = ?", ImgObj.SYNC_STATUS_NOT_SYNC, "u@x.ru");
        assertEquals(List.of("c3"), sids(ImgObj.getFavoritesImages()));
        // With c3 no longer liked, b2 is the first downloaded row, saved before c3.
        ImgObj stored = ImgObj.getDownloadImages().get(0);
        assertEquals(ImgObj.SYNC_STATUS_NOT_SYNC, stored.getDown_sync_status());
        assertEquals("u@x.ru", stored.getUser());
        assertTrue(stored.is_downloaded());
        assertFalse(stored.is_liked());

        // Deleting c3 removes it from both lists at once, leaving only b2 downloaded and no
        // favourites.
        c.deleteFromDb();
        assertEquals(List.of("b2"), sids(ImgObj.getDownloadImages()));
        assertTrue(ImgObj.getFavoritesImages().isEmpty());
    }

    @Test
    public void userIsTheEmailElseTheInstallId() {
        Context ctx = RuntimeEnvironment.getApplication();
        App.saveInstallId(ctx, "install-42");
        ImgObj o = new ImgObj();
        // With no email saved, setUser falls back to the install id.
        o.setUser();
        assertEquals("install-42", o.getUser());

        // Once an email is saved under "email" in the "main" preferences, setUser takes it instead
        // of the install id.
        new PrefHelper(ctx, "main").saveString("email", "me@mail.ru");
        o.setUser();
        assertEquals("me@mail.ru", o.getUser());
    }

    @Test
    public void md5GivesTheHexDigest() {
        // The expected digests are 32 lowercase hex characters, which is the form md5 must return.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5("abc"));
        // bytes below 0x10 keep their leading zero
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.md5(""));
    }
}

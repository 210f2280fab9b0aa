package ru.pelvaFen.db;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.HashMap;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.sd.IFile;

/**
 * Downloaded wallpapers: ImgObj rows with is_downloaded in the database and files "[x]<sid>.jpg"
 * in the download folder.
 */
public class LoadedImgHelper {

    /** Downloaded images by sid, as stored in the database. */
    public static HashMap<String, ImgObj> mItems = new HashMap<>();

    /** Reads the downloaded images from the database. */
    public static void load(Context context) {
        HashMap<String, ImgObj> items = new HashMap<>();
        for (ImgObj item : ImgObj.getDownloadImages()) {
            items.put(item.getSid(), item);
        }
        mItems = items;
    }

    public static boolean isDownloaded(ImgObj item) {
        return item != null && mItems.containsKey(item.getSid());
    }

    /** The image id in a download's file name ("123.jpg", "f123.jpg"), or null. */
    static String sidOf(String name) {
        if (name == null || !name.endsWith(ImgObj.JPEG)) return null;
        String sid = name.substring(0, name.length() - ImgObj.JPEG.length()).replaceAll("^\\D", "");
        return sid.matches("[0-9]+") ? sid : null;
    }

    /** Marks the image of a file in the download folder as downloaded. */
    public static void checkAndAddFile(DocumentFile file) {
        String sid = file == null ? null : sidOf(file.getName());
        if (sid == null) return;
        ImgObj rec = LikeHelper.find(sid);
        if (rec == null) {
            rec = new ImgObj();
            rec.setSid(sid);
        }
        // "f<sid>.jpg" holds the original size
        if (!file.getName().startsWith(sid)) rec.setFullSize(true);
        rec.setIs_downloaded(true);
        rec.setDown_sync_status(ImgObj.SYNC_STATUS_SYNC);
        rec.setUpdated_date(System.currentTimeMillis());
        rec.save();
        mItems.put(sid, rec);
    }

    /**
     * Deletes the image's files from the download folder and clears its download mark (the row
     * goes when nothing else holds it), then calls back.
     */
    public static void deleteDownload(Context context, ImgObj item, Runnable callback) {
        String sid = item.getSid();
        IFile folder = PathHelper.getDownloadedFolder();
        DocumentFile[] files = folder == null ? null : folder.listFilesWithFilter();
        if (files != null) {
            for (DocumentFile f : files) {
                if (sid.equals(sidOf(f.getName()))) f.delete();
            }
        }
        mItems.remove(sid);
        ImgObj rec = LikeHelper.find(sid);
        if (rec != null) {
            rec.setIs_downloaded(false);
            if (rec.canDelete()) {
                rec.deleteFromDb();
            } else {
                rec.updateDb("is_downloaded = ?", 0);
            }
        }
        if (callback != null) callback.run();
    }

    /** Deletes the previews made from the downloaded image. */
    public static void deleteImage(String sid, Context context) {
        new File(PathHelper.getImagePreviewSmallDownloadedDir(context), sid + ImgObj.JPEG).delete();
        new File(PathHelper.getImagePreviewBigDownloadedDir(context), sid + ImgObj.JPEG).delete();
    }
}

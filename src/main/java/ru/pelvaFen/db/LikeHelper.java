package ru.pelvaFen.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;

/**
 * Favourites: ImgObj rows with is_liked in the database and their small previews "<sid>.jpg".
 */
public class LikeHelper {

    /** Liked images by sid, as stored in the database. */
    public static HashMap<String, ImgObj> mItems = new HashMap<>();

    /** Reads the liked images from the database. */
    public static void load() {
        HashMap<String, ImgObj> items = new HashMap<>();
        for (ImgObj item : ImgObj.getFavoritesImages()) {
            items.put(item.getSid(), item);
        }
        mItems = items;
    }

    public static boolean isLiked(String sid) {
        ImgObj item = mItems.get(sid);
        return item != null && item.is_liked();
    }

    /** The stored row of an image, or null. */
    static ImgObj find(String sid) {
        List<ImgObj> list = new Select().from(ImgObj.class).where("sid = ?", sid).execute();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores the image as liked. The like is not known to the server yet, so its sync status is
     * NOT_SYNC (counters then show the server count plus one).
     */
    public static void like(Context context, ImgObj item) {
        ImgObj rec = find(item.getSid());
        if (rec == null) {
            rec = new ImgObj();
            rec.setSid(item.getSid());
            rec.setCrop(item.getCrop());
            rec.setFullSize(item.isFullSize());
        }
        rec.setLike(item.getLike());
        rec.setDown(item.getDown());
        rec.setIs_liked(true);
        rec.setLike_sync_status(ImgObj.SYNC_STATUS_NOT_SYNC);
        rec.setUser();
        rec.setUpdated_date(System.currentTimeMillis());
        rec.save();
        mItems.put(rec.getSid(), rec);
    }

    /** Removes the like; a row that holds nothing else is deleted. */
    public static void unLike(Context context, ImgObj item) {
        mItems.remove(item.getSid());
        ImgObj rec = find(item.getSid());
        if (rec == null) return;
        rec.setIs_liked(false);
        rec.setLike_sync_status(ImgObj.SYNC_STATUS_SYNC);
        if (rec.canDelete()) {
            rec.deleteFromDb();
        } else {
            rec.updateDb("is_liked = ?, like_sync_status = ?, updated_date = ?", 0, ImgObj.SYNC_STATUS_SYNC, System.currentTimeMillis());
        }
    }

    /** Saves what the view shows as the favourite's small preview. */
    public static void saveImage(ImageView imageView, String sid, Context context) {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        Bitmap bitmap;
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        File dir = new File(PathHelper.getImagePreviewSmallFavoriteDir(context));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, sid + ImgObj.JPEG))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes the favourite's saved previews. */
    public static void deleteImage(String sid) {
        Context context = FonApplication.getInstance();
        new File(PathHelper.getImagePreviewSmallFavoriteDir(context), sid + ImgObj.JPEG).delete();
        new File(PathHelper.getImagePreviewBigFavoriteDir(context), sid + ImgObj.JPEG).delete();
    }
}

package ru.pelvaFen.wallpapers.auto.controller;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/**
 * One change of auto change: takes the next image of the chosen source (AutoWallpaperDetails
 * source: 0 - favorite, 1 - downloaded, 2 - custom folder) in the chosen order (prefs
 * "order_wallpapers": 0 - one after another, 1 - random) and sets it through WallpaperHelper on
 * the chosen screens (prefs "install_auto_wall": 0 both, 1 home, 2 lock; or, with the double
 * setting, screen code 11 + "double_auto_wallpaper").
 */
public class WallController {
    /** The Uri of the image set last, where "one after another" goes on from. */
    private static final String KEY_LAST = "auto_wall_last";

    public boolean isEnabledAutoWall;
    private final Context mContext;

    public WallController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        isEnabledAutoWall = AutoWallpaperHelper.isEnabled(mContext);
    }

    /**
     * unlock - the change comes from a screen unlock. Each trigger changes only in its own mode
     * (unlock or timer) and only while auto change is on, as read at the time of the change.
     * Nothing is set when the source holds no image.
     */
    public void start(boolean unlock) {
        isEnabledAutoWall = AutoWallpaperHelper.isEnabled(mContext);
        if (!isEnabledAutoWall || unlock != AutoWallpaperHelper.getUnlockChangeWall(mContext)) {
            return;
        }
        PrefHelper pref = new PrefHelper(mContext, "main");
        List<Uri> images;
        try {
            images = getImages();
        } catch (Exception e) {
            // a folder that can't be read (e.g. a tree Uri whose access was revoked)
            e.printStackTrace();
            return;
        }
        if (images.isEmpty()) {
            return;
        }
        int index = images.indexOf(Uri.parse(pref.getString(KEY_LAST, "")));
        if (pref.getInt("order_wallpapers", 0) == 1) {
            int next = new Random().nextInt(images.size());
            // another image than the current one, when there is one
            index = images.size() > 1 && next == index ? (next + 1) % images.size() : next;
        } else {
            index = (index + 1) % images.size();
        }
        Uri uri = images.get(index);
        pref.saveString(KEY_LAST, uri.toString());
        setWallpaper(uri, pref);
    }

    private void setWallpaper(Uri uri, PrefHelper pref) {
        int screen = pref.getInt("install_auto_wall", 0);
        // double wallpaper is offered only to users with ads off or a subscription, as on the
        // settings screen
        boolean canDouble = FonApplication.AD_SHOW != 0 || FonApplication.AD_STOP != 0 || FonApplication.SUBSCRIBED_STATUS != 0;
        if (canDouble && SettingsHelper.isAutoDouble(mContext)) {
            screen = 11 + pref.getInt("double_auto_wallpaper", 0);
        }
        int type = SettingsPref.getSetWallType(mContext);
        if (type == 1) {
            // scrolling: the whole width of the image
            BitmapFactory.Options o = WallpaperHelper.bounds(uri, mContext);
            WallpaperHelper.setWallpaperScroller(mContext, uri, type, null, new RectF(0, 0, o.outWidth, 0),
                    1f, null, null, screen, false);
        } else {
            // fixed: the centre part with the screen's proportions
            WallpaperHelper.setWallpaper(mContext, uri, type, null, null, null, 1f, null, screen, false);
        }
    }

    private List<Uri> getImages() {
        List<Uri> images = new ArrayList<>();
        AutoWallpaperDetails details = new AutoWallpaperHelper().getAutoWallpaperDetails();
        if (details.getSource() == 2) {
            // any picture of the chosen folder
            for (DocumentFile f : files(details.getSourceDir(), false)) {
                String name = String.valueOf(f.getName()).toLowerCase();
                if (f.isFile() && name.matches(".*\\.(jpe?g|png|webp|bmp)$")) {
                    images.add(f.getUri());
                }
            }
        } else if (details.getSource() == 1) {
            // the wallpapers in the download folder
            for (DocumentFile f : files(FonApplication.sPathFolder, true)) {
                images.add(f.getUri());
            }
        } else {
            // favorites that have their picture on the device: the file in the favorites folder
            // (PathHelper.getFavoriteFolder, the download folder), else its big preview
            HashMap<String, Uri> files = new HashMap<>();
            for (DocumentFile f : files(FonApplication.sPathFolder, true)) {
                files.put(f.getName().replaceAll("^\\D", ""), f.getUri());
            }
            String previews = PathHelper.getImagePreviewBigFavoriteDir(mContext);
            for (ImgObj favorite : ImgObj.getFavoritesImages()) {
                Uri uri = files.get(favorite.getSid() + ImgObj.JPEG);
                File preview = new File(previews, favorite.getSid() + ImgObj.JPEG);
                if (uri == null && preview.isFile()) {
                    uri = Uri.fromFile(preview);
                }
                if (uri != null) {
                    images.add(uri);
                }
            }
        }
        return images;
    }

    /**
     * The files of a folder (a path or a tree Uri) sorted by name; with filter, only the app's
     * wallpapers ("[x]<sid>.jpg").
     */
    private static List<DocumentFile> files(String folder, boolean filter) {
        List<DocumentFile> list = new ArrayList<>();
        if (TextUtils.isEmpty(folder)) {
            return list;
        }
        IFile dir = FHelper.parse(folder);
        DocumentFile[] files = filter ? dir.listFilesWithFilter() : dir.listFiles();
        if (files != null) {
            list.addAll(Arrays.asList(files));
        }
        list.sort((a, b) -> String.valueOf(a.getName()).compareTo(String.valueOf(b.getName())));
        return list;
    }
}

/*
 * Works out where on the device the wallpaper app keeps its images: a private app folder with
 * fixed subfolders for best, weekly and monthly picks and for big and small previews, plus a
 * download folder picked by a numeric place code. getAppFolder finds the base folder, and each
 * subfolder getter appends fixed path parts to it. getFolderDownload checks what ExternalStorage
 * reports and picks the app's internal files dir, a folder under the public Pictures directory, or
 * an app folder on a removable SD card. Asking for the Pictures folder also sets the static
 * FOLDER_NAME_GALLERY.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.utils.ExternalStorage;

public class PathHelper {
    public static final String APP_NAME = "fon";
    public static final String DEF_PATH = "/storage/emulated/0/Android/data/ru.pelvaFen/files/fon";

    public static String FOLDER_NAME_GALLERY;

    /**
     * Makes every missing folder up to dir, then an empty ".nomedia" file inside it. mkdirs
     * returns false when the folder already exists, so isDirectory lets that case go on.
     * createNewFile leaves an existing file as it is, and any exception is only printed.
     */
    public static void createNoMedia(String dir) {
        try {
            File nm = new File(dir, ".nomedia");
            if (nm.getParentFile().mkdirs() || nm.getParentFile().isDirectory()) {
                nm.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * получить путь до папки программы для сохранения картинок (папка best, bestweek, etc)
     */
    public static String getAppFolder(Context context) {
        // The application context from the FonApplication singleton is tried first; the caller's
        // context is used only when that is null, and sPathFolder only when both are null.
        Context appContext = FonApplication.getInstance().getApplicationContext();
        String dirName = DEF_PATH;
        try {
            File externalFilesDir = null;
            if (appContext != null) {
                externalFilesDir = appContext.getExternalFilesDir(APP_NAME);
                // getExternalFilesDir can return null when shared storage is unavailable; the
                // NullPointerException is caught and dirName keeps DEF_PATH.
                dirName = externalFilesDir.getAbsolutePath();
            } else if (context != null) {
                externalFilesDir = context.getExternalFilesDir(APP_NAME);
                dirName = externalFilesDir.getAbsolutePath();
            } else if (!TextUtils.isEmpty(FonApplication.sPathFolder)) {
                dirName = FonApplication.sPathFolder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Makes sure an empty result is never returned.
            if (TextUtils.isEmpty(dirName)) {
                dirName = DEF_PATH;
            }
        }
        return dirName;
    }


    public static IFile getFavoriteFolder() {
        // Favorites and downloads resolve to the same folder, the one stored in sPathFolder.
        return getDownloadedFolder();
    }

    public static IFile getDownloadedFolder() {
        return FHelper.parse(FonApplication.sPathFolder);
    }

    /**
     * Путь до месячных обоев (рекомендации, бест-месяца)
     */
    public static String getBestMonthImageDir(Context context) {
        // With an app folder of ".../files/fon" this gives ".../files/fon/bestmonth/"; the best
        // folders end with a separator, the preview folders below do not.
        return getAppFolder(context) + File.separator + "bestmonth" + File.separator;
    }

    /**
     * Путь до недельных обоев (рекомендации, бест-недели)
     */
    public static String getBestWeekImageDir(Context context) {
        return getAppFolder(context) + File.separator + "bestweek" + File.separator;
    }

    /**
     * Путь до лучших обоев (рекомендации, бест)
     */
    public static String getBestImageDir(Context context) {
        return getAppFolder(context) + File.separator + "best" + File.separator;
    }

    /**
     * Путь до папки с большими превьюшками скачанных обоев
     */
    public static String getImagePreviewBigDownloadedDir(Context context) {
        // Gives e.g. ".../files/fon/preview/big/downloaded"; the folder is not created here.
        return getAppFolder(context) + File.separator + "preview" + File.separator +
                "big" + File.separator + "downloaded";
    }

    /**
     * Путь до папки с большими превьюшками избранных обоев
     */
    public static String getImagePreviewBigFavoriteDir(Context context) {
        return getAppFolder(context) + File.separator + "preview" + File.separator +
                "big" + File.separator + "favorite";
    }

    /**
     * Путь до папки с маленькими превьюшками, сделанными из обоев, скачанных на устройство
     */
    public static String getImagePreviewSmallDownloadedDir(Context context) {
        return getAppFolder(context) + File.separator + "preview" + File.separator +
                "small" + File.separator + "downloaded";
    }

    /**
     * Путь до папки с маленькими превьюшками, сделанными из избранных обоев
     */
    public static String getImagePreviewSmallFavoriteDir(Context context) {
        return getAppFolder(context) + File.separator + "preview" + File.separator +
                "small" + File.separator + "favorite";
    }

    /**
     * расположение скаченных файлов
     * <p/>
     * place 0 - sdcard
     * place 1 - internal storage
     * place 2 - external_sdcard
     */
    public static String getFolderDownload(Context context, int place) {
        // Place 1 always gives the private files dir, place 0 gives the Pictures folder when the
        // internal SD card is available, and place 2 prefers the removable card, then the Pictures
        // folder, then the files dir. Any other value falls through to the files dir at the end.
        if (place == 1) {
            return getInternalPath(context);
        } else if (place == 0) {
            if (!ExternalStorage.isAvailableInternalSDCard()) {
                return getInternalPath(context);
            } else {
                return getInternalSDCardPath(context);
            }
        } else if (place == 2) {
            if (!ExternalStorage.isExternalSDCard()) {
                if (!ExternalStorage.isAvailableInternalSDCard()) {
                    return getInternalPath(context);

                } else {
                    return getInternalSDCardPath(context);
                }
            } else {
                File externalsdcard = ExternalStorage.getExternalSDCard();
                if (externalsdcard != null) {
                    // Joins the card root with a fixed app path; getAbsolutePath drops the
                    // trailing slash, so a card at "/storage/X" gives
                    // "/storage/X/Android/data/ru.pelvaFen/files/fon".
                    File folder = new File(externalsdcard + "/Android/data/ru.pelvaFen/files/fon/");
                    return folder.getAbsolutePath();

                } else {
                    return getInternalStorage(context);
                }
            }
        }
        return getInternalStorage(context);
    }

    private static String getInternalStorage(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private static String getInternalPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Both cases overwrite the static FOLDER_NAME_GALLERY, so its value follows the last call; a
     * null context gives the literal "7Fon".
     */
    private static String getInternalSDCardPath(Context context) {
        if (context != null) {
            FOLDER_NAME_GALLERY = context.getString(R.string.app_folder_name);
        } else {
            FOLDER_NAME_GALLERY = "7Fon";
        }
        // The result is a folder named FOLDER_NAME_GALLERY inside the shared Pictures directory;
        // it is not created here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME_GALLERY).getAbsolutePath();
    }
}

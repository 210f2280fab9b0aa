/*
 * Static accessors for the "main" prefs plus a few device probes. Each accessor opens a new
 * PrefHelper and passes the default inline, so a value that was never saved reads as that default.
 * The screen-size defaults come from DisplayUtils, and the MIUI check reads a system property by
 * reflection.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.activeandroid.Cache;

import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;

/**
 * App settings kept in prefs "main".
 */
public class SettingsPref {
    public static final String KEY_DEF_SEARCH_LANG = "def_search_lang";

    /**
     * A new helper is made on every call; nothing is cached here.
     */
    private static PrefHelper pref(Context context) {
        return new PrefHelper(context, "main");
    }

    //region Device
    public static int getRealScreenWidth(Context context) {
        return DisplayUtils.getRealDisplaySize(context).x;
    }

    public static int getRealScreenHeight(Context context) {
        return DisplayUtils.getRealDisplaySize(context).y;
    }

    /** "w" - real width, "h" - real height; def when the display cannot be read. */
    public static int getRealSizeDisplay(String side, int def) {
        // Uses ActiveAndroid's cached context; any exception while reading the display gives def.
        try {
            Point p = DisplayUtils.getRealDisplaySize(Cache.getContext());
            return "w".equals(side) ? p.x : p.y;
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean isXiaomi(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMIUI(Context context) {
        try {
            // SystemProperties is a hidden class, so it is reached by reflection; a non-empty MIUI
            // version name means MIUI, and any failure gives false.
            Class<?> sp = Class.forName("android.os.SystemProperties");
            String v = (String) sp.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(v);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getHeightNavigationBar(Context context) {
        // Looks up the framework dimension by name; an id of 0 means the resource is absent, so
        // the height is 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Navigation bar height in percent of the real screen height. */
    public static float getPercentNavigationBar(Context context) {
        int h = getRealScreenHeight(context);
        // With a 2400 px screen and a 120 px bar the result is 5.0; a height of 0 gives 0 and
        // avoids dividing by zero.
        return h > 0 ? getHeightNavigationBar(context) * 100f / h : 0f;
    }
    //endregion

    //region Screen size for requests (0 - original)
    public static int getScreenWidth(Context context) {
        // Until a width is saved, the device's real width is returned.
        return pref(context).getInt("screen_width", getRealScreenWidth(context));
    }

    public static void setScreenWidth(Context context, int width) {
        pref(context).saveInt("screen_width", width);
    }

    public static int getScreenHeight(Context context) {
        return pref(context).getInt("screen_height", getRealScreenHeight(context));
    }

    public static void setScreenHeight(Context context, int height) {
        pref(context).saveInt("screen_height", height);
    }
    //endregion

    /** 0 - fixed, 1 - scroll */
    public static int getSetWallType(Context context) {
        return pref(context).getInt("set_wall_type", 0);
    }

    public static void setSetWallType(Context context, int type) {
        pref(context).saveInt("set_wall_type", type);
    }

    public static int getSetFormatPreviewType(Context context) {
        return pref(context).getInt("format_preview_type", 0);
    }

    public static void setSetFormatPreviewType(Context context, int type) {
        pref(context).saveInt("format_preview_type", type);
    }

    public static void setDefSearchLang(Context context, String lang) {
        pref(context).saveString(KEY_DEF_SEARCH_LANG, lang);
    }

    /** 0 - sdcard, 1 - internal storage, 2 - external sdcard (PathHelper.getFolderDownload) */
    public static int placeDownload(Context context) {
        return pref(context).getInt("place_download", 0);
    }

    public static void savePlaceDownload(Context context, int place) {
        pref(context).saveInt("place_download", place);
    }

    /** A folder chosen by the user; it takes the place of placeDownload's folder. */
    public static String getCustomPathFolder(Context context) {
        return pref(context).getString("custom_path_folder", null);
    }

    public static void setCustomPathFolder(Context context, String path) {
        pref(context).saveString("custom_path_folder", path);
    }

    public static boolean isAddToGallery(Context context) {
        // Defaults to true, so downloads go to the gallery until the user turns this off.
        return pref(context).getBoolean("add_to_gallery", true);
    }

    public static void setAddToGallery(Context context, boolean add) {
        pref(context).saveBoolean("add_to_gallery", add);
    }

    public static boolean isBtnDownloadingPosition(Context context) {
        // Stored as "btn_downloading_left": true means the button is on the left.
        return pref(context).getBoolean("btn_downloading_left", false);
    }

    public static void setBtnDownloadingPosition(Context context, boolean left) {
        pref(context).saveBoolean("btn_downloading_left", left);
    }

    public static boolean isDisabledSplashScreen(Context context) {
        return pref(context).getBoolean("disabled_splash_screen", false);
    }

    public static void disabledSplashScreen(Context context, boolean disabled) {
        pref(context).saveBoolean("disabled_splash_screen", disabled);
    }

    public static boolean isFirstStart(Context context) {
        // Reads true until setFirstStart(false) is saved.
        return pref(context).getBoolean("first_start", true);
    }

    public static void setFirstStart(Context context, boolean first) {
        pref(context).saveBoolean("first_start", first);
    }

    /** True once for each new version code of the app. */
    public static boolean isFirstStartAfterUpdate(Context context) {
        int version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the method returns false and saves nothing.
            return false;
        }
        PrefHelper pref = pref(context);
        // The -1 default makes the first call ever return true. A stored 41 with current 42 saves
        // 42 and returns true, and the next call returns false.
        if (pref.getInt("last_version_code", -1) == version) return false;
        pref.saveInt("last_version_code", version);
        return true;
    }

    public static boolean isShowedSuggestion(Context context) {
        return pref(context).getBoolean("showed_sd_suggestion", false);
    }

    public static void setShowedSuggestion(Context context, boolean showed) {
        pref(context).saveBoolean("showed_sd_suggestion", showed);
    }
}

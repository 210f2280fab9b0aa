/*
 * Each accessor opens prefs "main" through pref and reads or writes a single key. The class holds
 * no state of its own, so a setter and its getter work together only by sharing the same key
 * string. Defaults are chosen at read time: save_file, show_scrollbar and view_rate read as true
 * until saved, the other flags read as false, sync_fav_mode reads as 0 and slide_show_timer reads
 * as DEF_SLIDE_SHOW_TIMER. Nothing here checks a value before it is stored.
 */
package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Screen settings kept in prefs "main".
 */
public class SettingsHelper {
    /** Slide show seconds when none is saved (the first entry of the settings list). */
    public static final int DEF_SLIDE_SHOW_TIMER = 3;

    /**
     * A new PrefHelper is made on each call rather than kept, so any Context passed in serves and
     * this class holds no reference to it.
     */
    private static PrefHelper pref(Context context) {
        return new PrefHelper(context, "main");
    }

    public static boolean isSaveFile(Context context) {
        return pref(context).getBoolean("save_file", true);
    }

    public static void saveSaveFile(Context context, boolean value) {
        pref(context).saveBoolean("save_file", value);
    }

    public static boolean isSoundNote(Context context) {
        return pref(context).getBoolean("sound_note", false);
    }

    public static void saveSoundNote(Context context, boolean value) {
        pref(context).saveBoolean("sound_note", value);
    }

    public static boolean isShowScrollBar(Context context) {
        return pref(context).getBoolean("show_scrollbar", true);
    }

    public static void setShowScrollbar(Context context, boolean value) {
        pref(context).saveBoolean("show_scrollbar", value);
    }

    public static boolean isShakeMode(Context context) {
        return pref(context).getBoolean("shake_mode", false);
    }

    public static void saveShakeMode(Context context, boolean value) {
        pref(context).saveBoolean("shake_mode", value);
    }

    public static boolean isSimplifiedMode(Context context) {
        return pref(context).getBoolean("simplified_mode", false);
    }

    public static void saveSimplifiedMode(Context context, boolean value) {
        pref(context).saveBoolean("simplified_mode", value);
    }

    public static boolean isViewRate(Context context) {
        return pref(context).getBoolean("view_rate", true);
    }

    public static void saveViewRate(Context context, boolean value) {
        pref(context).saveBoolean("view_rate", value);
    }

    public static boolean isHRate(Context context) {
        return pref(context).getBoolean("h_rate", false);
    }

    public static void saveHRate(Context context, boolean value) {
        pref(context).saveBoolean("h_rate", value);
    }

    /** Seconds between slide show images */
    public static int getSlideShowTimer(Context context) {
        // Returns 3 until a value is saved, so a fresh install gets a three-second slide show.
        return pref(context).getInt("slide_show_timer", DEF_SLIDE_SHOW_TIMER);
    }

    /**
     * The seconds are saved as given; zero or negative values are not rejected here.
     */
    public static void setSlideShowTimer(Context context, int seconds) {
        pref(context).saveInt("slide_show_timer", seconds);
    }

    /**
     * Reads 0 until saveSyncFavMode stores a mode.
     */
    public static int getSyncFavMode(Context context) {
        return pref(context).getInt("sync_fav_mode", 0);
    }

    public static void saveSyncFavMode(Context context, int mode) {
        pref(context).saveInt("sync_fav_mode", mode);
    }

    public static boolean isAutoDouble(Context context) {
        return pref(context).getBoolean("auto_double", false);
    }

    public static void saveAutoDouble(Context context, boolean value) {
        pref(context).saveBoolean("auto_double", value);
    }
}

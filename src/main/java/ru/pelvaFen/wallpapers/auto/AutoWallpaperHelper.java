/*
 * Reads and writes the auto-wallpaper switches in the "main" preferences and loads the single
 * stored details row, creating it with defaults when absent. Each accessor opens its own
 * PrefHelper, so values are shared only through the stored keys, which WallTaskService reads to
 * choose how and when to change the wallpaper.
 */
package ru.pelvaFen.wallpapers.auto;

import android.content.Context;

import com.activeandroid.query.Select;

import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

public class AutoWallpaperHelper {

    public AutoWallpaperDetails getAutoWallpaperDetails(){
        AutoWallpaperDetails detail =  new Select().from(AutoWallpaperDetails.class).executeSingle();

        // With no row yet, defaults are saved at once so later queries, including the interval
        // lookup, find this row.
        if(detail == null){
            detail = new AutoWallpaperDetails();
            detail.setInterval(15, 0);
            detail.setSource(1);
            detail.setPosition(14);

            detail.save();
        }

        return detail;
    }

    public static boolean isEnabled(Context context){
        PrefHelper prefHelper = new PrefHelper(context, "main");
        return prefHelper.getBoolean("auto_wallpaper_settings", false);
    }

    public static void setUnlockChangeWall(Context context, boolean unlock) {
        PrefHelper prefHelper = new PrefHelper(context, "main");
        prefHelper.saveBoolean("unlock_change_wall", unlock);
    }

    public static boolean getUnlockChangeWall(Context context) {
        PrefHelper prefHelper = new PrefHelper(context, "main");
        return prefHelper.getBoolean("unlock_change_wall",false);
    }

    public static void setLockChangeWall(Context context, boolean lock){
        PrefHelper prefHelper = new PrefHelper(context, "main");
        prefHelper.saveBoolean("LockChangeWall", lock);
    }


    /**
     * Stores the next change time in epoch seconds; zero means none is scheduled.
     */
    public static void setNextChengWall(Context context, long time){
        PrefHelper prefHelper = new PrefHelper(context, "main");
        prefHelper.saveLong("NextChengWall", time);
    }

    public static Long getNextChengWall(Context context){
        PrefHelper prefHelper = new PrefHelper(context, "main");
        return prefHelper.getLong("NextChengWall",0);
    }

    /**
     * Unlike the other flags, this one defaults to true when it was never saved.
     */
    public static boolean getLockChangeWall(Context context){
        PrefHelper prefHelper = new PrefHelper(context, "main");
        return prefHelper.getBoolean("LockChangeWall", true);
    }

    /**
     * This is an instance method, unlike its getter, so a helper object is needed to call it.
     */
    public void setTypeOfService(Context context, int kindService){
        PrefHelper prefHelper = new PrefHelper(context, "main");
        prefHelper.saveInt("type_of_service", kindService);
    }

    /**
     * Zero, the default, selects the foreground service; WallTaskService sends 2 to WorkManager
     * when the interval allows and other values to AlarmManager.
     */
    public static int getTypeOfService(Context context){
        PrefHelper prefHelper = new PrefHelper(context, "main");
        return prefHelper.getInt("type_of_service", 0);
    }

    public static void enabled(Context context, boolean value) {
        PrefHelper prefHelper = new PrefHelper(context, "main");
        prefHelper.saveBoolean("auto_wallpaper_settings", value);
    }


}

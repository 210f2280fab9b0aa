package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

    /** True for a path on a removable volume (an SD card). */
    public static boolean isRemovable(String path) {
        try {
            return Environment.isExternalStorageRemovable(new File(path));
        } catch (IllegalArgumentException e) {
            // not on any known volume
            return false;
        }
    }

    /** True when a removable SD card is mounted. */
    public static boolean isThereSDCard(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null && isRemovable(dir.getAbsolutePath())
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)))
                return true;
        }
        return false;
    }
}

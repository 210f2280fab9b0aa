/*
 * Reads screen measures from the resources and from the window manager's default display: the
 * status bar height, the window and full screen sizes in pixels, and a tablet test on the screen
 * size class.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, and the height then falls
        // back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Size of the app window area (without system bars). */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        display(context).getSize(size);
        return size;
    }

    /** Full size of the screen, system bars included. */
    public static Point getRealDisplaySize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        display(context).getRealMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size class, so large and xlarge count as tablets while normal or
        // small do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static Display display(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}

package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtils {
    /** The drawable resource id that the theme attribute points to (0 if none). */
    public static int getDrawableByAttrId(Context context, int attrId) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrId, value, true)) return 0;
        return value.resourceId;
    }
}

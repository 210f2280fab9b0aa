package ru.pelvaFen.helpers;

import android.content.Context;
import android.text.TextUtils;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Language chosen in the settings.
 */
public class LangHelper {

    /** The chosen language, or langDef when the device language is used. */
    public static String getLang(Context context, String langDef) {
        String lang = new PrefHelper(context, "main").getString(SettingsPref.KEY_DEF_SEARCH_LANG, null);
        return !TextUtils.isEmpty(lang) ? lang : langDef;
    }
}

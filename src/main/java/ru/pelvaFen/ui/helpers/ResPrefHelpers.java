package ru.pelvaFen.ui.helpers;

import android.text.TextUtils;

import com.activeandroid.Cache;
import com.google.gson.Gson;

import java.util.List;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Extra screen resolutions ("WIDTHxHEIGHT") saved in the prefs "main" under "add_res" as JSON.
 */
public class ResPrefHelpers {
    public static final String KEY = "add_res";

    private List<String> res;

    public static ResPrefHelpers load() {
        String json = new PrefHelper(Cache.getContext(), "main").getString(KEY, null);
        ResPrefHelpers helpers = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                helpers = new Gson().fromJson(json, ResPrefHelpers.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return helpers != null ? helpers : new ResPrefHelpers();
    }

    /** The saved resolutions, or null when none were saved. */
    public List<String> getRes() {
        return res;
    }
}

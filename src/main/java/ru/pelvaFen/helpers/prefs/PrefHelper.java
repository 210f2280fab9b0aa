/*
 * Wraps one private SharedPreferences file chosen by name at construction; getters return the
 * caller's default when a key is absent, and each save commits a single-key edit with apply(),
 * which updates memory at once and writes to disk in the background.
 */
package ru.pelvaFen.helpers.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file.
 */
public class PrefHelper {
    private final SharedPreferences mPrefs;

    public PrefHelper(Context context, String file) {
        // Instances built with the same name, such as "main" in RateAppHelper and LangHelper,
        // share the same file and values.
        mPrefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void saveInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    // A null value removes the key
    public void saveString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}

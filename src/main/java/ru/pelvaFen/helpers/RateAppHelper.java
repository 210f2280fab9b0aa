package ru.pelvaFen.helpers;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Counts what the user has done in the app (event 0: a finished download), kept in the "main"
 * prefs as "rate_app_event_<event>", so the app knows when it is worth asking for a rating.
 */
public class RateAppHelper {

    public static void logEvent(int event) {
        if (FonApplication.getInstance() == null) return;
        PrefHelper pref = new PrefHelper(FonApplication.getInstance(), "main");
        String key = "rate_app_event_" + event;
        pref.saveInt(key, pref.getInt(key, 0) + 1);
    }
}

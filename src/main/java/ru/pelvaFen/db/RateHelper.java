package ru.pelvaFen.db;

import java.util.HashMap;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * Ratings the user has given in this session: the image's new rating (top) after the vote.
 */
public class RateHelper {

    private static final HashMap<String, Float> sRates = new HashMap<>();

    /** The rating stored for the image, 0 when none. */
    public static float getRate(String sid) {
        Float rate = sRates.get(sid);
        return rate == null ? 0 : rate;
    }

    public static void setRate(ImgObj imgObj) {
        sRates.put(imgObj.getSid(), imgObj.getTop());
    }
}

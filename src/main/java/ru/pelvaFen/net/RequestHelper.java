package ru.pelvaFen.net;

import java.util.HashMap;
import java.util.Map;

import ru.pelvaFen.FonApplication;

/**
 * Parameters of the API requests.
 */
public class RequestHelper {

    /**
     * Parameters of a page of the wallpaper list. The server sends pages of 100 images: spn is the
     * number the page ends at, (page + 1) * 100, and the answer holds images spn - 100 to spn - 1.
     *
     * @param tip   what the list shows (for display)
     * @param top   tab: 0 new, 1 popular, 2 best rated, 3 random
     * @param sch   tag search text ("sea %2%": %2% is the tags' language), "0" or empty: no search
     * @param rzr   section name (for display)
     * @param color colour to search for: "r,g,b" or a Color int, "0" or empty: no colour
     * @param nrzr  section number, 0: all sections
     * @param sim   id of the image to find similar ones to, "0": none
     * @param seed  seed of the random tab's order (one for all its pages), "0": any
     * @param lang  language of the searched tags, "0": any
     */
    public static Map<String, String> getSearchData(String tip, int top, String sch, int spn, String rzr,
                                                    String color, int nrzr, String sim, String seed, String lang) {
        Map<String, String> map = new HashMap<>();
        put(map, "tip", tip);
        map.put("top", String.valueOf(top));
        put(map, "sch", sch);
        map.put("spn", String.valueOf(spn));
        put(map, "rzr", rzr);
        put(map, "color", color);
        map.put("nrzr", String.valueOf(nrzr));
        put(map, "sim", sim);
        put(map, "seed", seed);
        put(map, "lang", lang);
        // screen size: the server sends only images at least this large
        map.put("w", String.valueOf(HttpHelper.mScreenWidth));
        map.put("h", String.valueOf(HttpHelper.mScreenHeigth));
        // the server answers each image with this user's own vote
        putInstallId(map);
        return map;
    }

    public static Map<String, String> getInfoData(String sid) {
        Map<String, String> map = new HashMap<>();
        put(map, "id", sid);
        putUser(map);
        return map;
    }

    public static Map<String, String> rateData(String sid, int rating) {
        Map<String, String> map = new HashMap<>();
        put(map, "id", sid);
        map.put("rating", String.valueOf(rating));
        putUser(map);
        return map;
    }

    public static Map<String, String> getSectionData(String lang, String langDef) {
        Map<String, String> map = new HashMap<>();
        put(map, "lang", lang);
        put(map, "langDef", langDef);
        return map;
    }

    private static void putUser(Map<String, String> map) {
        put(map, "lang", FonApplication.Lang);
        putInstallId(map);
    }

    private static void putInstallId(Map<String, String> map) {
        if (FonApplication.getInstance() != null) {
            put(map, "user", FonApplication.getInstance().getIdentificator());
        }
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) map.put(key, value);
    }
}

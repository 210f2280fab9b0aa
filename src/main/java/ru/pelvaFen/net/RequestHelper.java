package ru.pelvaFen.net;

import java.util.HashMap;
import java.util.Map;

import ru.pelvaFen.FonApplication;

/**
 * Параметры запросов к API.
 */
public class RequestHelper {

    /**
     * Параметры страницы списка обоев. Сервер отдаёт страницы по 100 картинок: spn - номер, на
     * котором страница кончается, (page + 1) * 100, и в ответе картинки с spn - 100 по spn - 1.
     *
     * @param tip   что показывает список (для отображения)
     * @param top   вкладка: 0 новые, 1 популярные, 2 лучшие по оценкам, 3 случайные
     * @param sch   текст поиска по тегам ("море %2%": %2% - язык тегов), "0" или пусто - без поиска
     * @param rzr   название раздела (для отображения)
     * @param color цвет для поиска: "r,g,b" или число Color, "0" или пусто - без цвета
     * @param nrzr  номер раздела, 0 - все разделы
     * @param sim   id картинки, похожие на которую нужны, "0" - нет
     * @param seed  зерно порядка случайной вкладки (одно на все её страницы), "0" - любое
     * @param lang  язык тегов для поиска, "0" - любой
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
        // размер экрана: сервер отдаёт только картинки не меньше его
        map.put("w", String.valueOf(HttpHelper.mScreenWidth));
        map.put("h", String.valueOf(HttpHelper.mScreenHeigth));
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
        if (FonApplication.getInstance() != null) {
            put(map, "user", FonApplication.getInstance().getIdentificator());
        }
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) map.put(key, value);
    }
}

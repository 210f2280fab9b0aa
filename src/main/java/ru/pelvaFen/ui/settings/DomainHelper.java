package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.DomainReserveHelper;

/**
 * Адреса картинок на серверах картинок: главном и резервных.
 */
public class DomainHelper {

    /** главный сервер картинок, затем резервные */
    private static final String[] DOMAINS = {"s1", "s2", "s3"};

    /** размер превью для каждого качества (настройка качества превью) */
    private static final String[] SIZES = {"180x320", "270x480", "360x640"};

    /**
     * Адрес превью картинки sid в заданном качестве. После серии ошибок загрузки без сети
     * DomainReserveHelper переключает на резервные серверы по очереди.
     */
    public static String getUrl(Context context, int imageQuality, String sid) {
        int index = 0;
        DomainReserveHelper reserveHelper = DomainReserveHelper.getInstance(context);
        if (reserveHelper.needSupportDomain()) {
            index = 1 + reserveHelper.getNextDomainIndex() % (DOMAINS.length - 1);
        }
        int quality = Math.max(0, Math.min(imageQuality, SIZES.length - 1));
        return domain(DOMAINS[index]) + SIZES[quality] + "/" + sid + ".jpg";
    }

    /** Сервер картинок по имени; свойство "fon.server" направляет все серверы на другой адрес. */
    private static String domain(String name) {
        String server = System.getProperty("fon.server");
        if (server != null) {
            return (server.endsWith("/") ? server : server + "/") + name + "/";
        }
        return "https://" + name + ".pelvafen.example/";
    }
}

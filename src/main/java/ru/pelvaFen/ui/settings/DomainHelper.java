package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.DomainReserveHelper;

/**
 * Image addresses on the image servers: the main one and the reserves.
 */
public class DomainHelper {

    /** the main image server, then the reserves */
    private static final String[] DOMAINS = {"s1", "s2", "s3"};

    /** preview size for each quality (the preview quality setting) */
    private static final String[] SIZES = {"180x320", "270x480", "360x640"};

    /**
     * Address of image sid's preview in the given quality. After a run of load errors while
     * online, DomainReserveHelper switches to the reserve servers in turn.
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

    /** An image server by name; the property "fon.server" points all servers at another address. */
    private static String domain(String name) {
        String server = System.getProperty("fon.server");
        if (server != null) {
            return (server.endsWith("/") ? server : server + "/") + name + "/";
        }
        return "https://" + name + ".pelvafen.example/";
    }
}

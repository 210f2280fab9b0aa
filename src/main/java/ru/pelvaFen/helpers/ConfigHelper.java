package ru.pelvaFen.helpers;

/**
 * Fixed configuration of this build.
 */
public class ConfigHelper {
    /** Package of the paid app that the PRO rows open in the market. */
    private static final String PRO_PACKAGE = "ru.pelvaFen.pro";

    /** 0 - the banner ads of this build */
    public static int getAds() {
        return 0;
    }

    public static boolean isShowTagsInfo() {
        return true;
    }

    public static boolean isShowCategoryInfo() {
        return true;
    }

    public static boolean isShowColorIconsInfo() {
        return true;
    }

    /** This build holds no instruction to show behind the "How to set" button. */
    public static boolean isShowInstruction() {
        return false;
    }

    public static boolean isEnableBestDayWallpaper() {
        return true;
    }

    public static boolean isEnableBestWeekWallpaper() {
        return true;
    }

    public static boolean isShowAutoChange() {
        return true;
    }

    public static boolean isShowSubscribe() {
        return true;
    }

    public static boolean isShowPRO() {
        return true;
    }

    /** This build is the free app; PRO comes only from the paid app or a purchase. */
    public static boolean isProVersion() {
        return false;
    }

    public static String getPro() {
        return PRO_PACKAGE;
    }

    /** The app name sent to the server */
    public static String getAppRequest() {
        return "fon";
    }

    public static String getMarket() {
        return "google";
    }
}

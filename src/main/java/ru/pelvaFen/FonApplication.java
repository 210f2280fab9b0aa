/*
 * Runs once per process start and turns stored prefs into the static fields the rest of the app
 * reads: it records the instance, starts ActiveAndroid, bumps the launch count, keeps the
 * first-launch time, loads the resolution and preview-quality choices, applies the language and
 * resolves the download folder. Other classes read these statics directly, and getInstance stays
 * null until onCreate has run.
 */
package ru.pelvaFen;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;

import java.util.Locale;
import java.util.Timer;

import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;

public class FonApplication extends Application {
    /**
     * Set at the top of onCreate; callers such as RateAppHelper check it for null before use.
     */
    private static FonApplication sInstance;

    /** The app's language and the device's language */
    public static String Lang = "en";
    /**
     * Read from Locale.getDefault() in onCreate before changeLang runs, because changeLang
     * replaces the default locale and would otherwise hide the device language.
     */
    public static String mLangDef = "en";
    /** Folder for downloaded wallpapers */
    public static String sPathFolder;

    // Ads: shown once sessions exceed AD_SHOW (AD_STOP 0) or AD_STOP seconds after TIME_APP_RUNNING
    public static int AD_SHOW = 0;
    public static int AD_STOP = 0;
    // 0 - not subscribed; only a purchase changes it
    public static int SUBSCRIBED_STATUS = 0;
    /**
     * Launch counter, stored as "count_session_app" and raised by one on each onCreate (stored 4
     * gives 5).
     */
    public static int mCountSessionApp = 0;
    /**
     * Seconds since the epoch of the first launch, written once and kept on later launches.
     */
    public static long TIME_APP_RUNNING = 0;
    public static String BANNER_CODE_LIST_ADS_ID = "demo-banner-yandex";
    public static String BANNER_CODE_PREVIEW_ADS_ID = "demo-banner-yandex";

    public static boolean mIsTablet;
    public static int imageQuality = 0;
    public static int sResolutionId = 0;
    public static Timer timerPreviewYandexBanner;

    /**
     * Cached install id; while the pref is missing it stays null and getIdentificator reads the
     * prefs again.
     */
    private String mIdentificator;

    /** Signed-in user, kept in prefs "main" under "user", "auch" and "email". */
    public static class User {
        private final String mEmail;

        public User(String email) {
            mEmail = email;
        }

        public String getEmail() {
            return mEmail;
        }
    }

    public static FonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ActiveAndroid.initialize(this);

        PrefHelper pref = new PrefHelper(this, "main");
        // The new count is saved at once, so a crash later in onCreate still counts the launch.
        mCountSessionApp = pref.getInt("count_session_app", 0) + 1;
        pref.saveInt("count_session_app", mCountSessionApp);
        TIME_APP_RUNNING = pref.getLong("time_app_running", 0);
        // 0 means nothing was stored yet, so this is the first launch and the current time in
        // seconds is saved.
        if (TIME_APP_RUNNING == 0) {
            TIME_APP_RUNNING = System.currentTimeMillis() / 1000;
            pref.saveLong("time_app_running", TIME_APP_RUNNING);
        }
        sResolutionId = pref.getInt("resolutions", 0);
        imageQuality = pref.getInt("quality_preview", 0);
        mIsTablet = getResources().getBoolean(R.bool.isTablet);

        mLangDef = Locale.getDefault().getLanguage();
        changeLang(pref.getString(SettingsPref.KEY_DEF_SEARCH_LANG, null));

        String custom = SettingsPref.getCustomPathFolder(this);
        // A non-empty custom folder takes precedence; otherwise the folder comes from the
        // placeDownload choice.
        sPathFolder = !TextUtils.isEmpty(custom) ? custom
                : PathHelper.getFolderDownload(this, SettingsPref.placeDownload(this));
        GalleryScan.checkStatusNoMedia();
    }

    public static void setResolutionId(int id) {
        sResolutionId = id;
    }

    /** Switches the app language; null means the device language. */
    public void changeLang(String lang) {
        // Fallback chain: a saved "de" gives "de"; null with device "ru" gives "ru"; both empty
        // gives "en".
        Lang = !TextUtils.isEmpty(lang) ? lang : (TextUtils.isEmpty(mLangDef) ? "en" : mLangDef);
        Locale locale = new Locale(Lang);
        Locale.setDefault(locale);
        Resources res = getResources();
        // Edits a copy and hands it to updateConfiguration, so the resources' current
        // configuration object is not changed in place.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The install id saved by utils.App.saveInstallId. */
    public String getIdentificator() {
        if (mIdentificator == null)
            mIdentificator = new PrefHelper(this, "main").getString("install_id", null);
        return mIdentificator;
    }

    public void setIdentificator(String identificator) {
        mIdentificator = identificator;
    }

    /** The signed-in user, or null when no e-mail is saved. */
    public User getUser_2() {
        // Not cached: the prefs are read on every call, so a sign-out that clears "email" shows at
        // once.
        PrefHelper pref = new PrefHelper(this, "main");
        String email = pref.getString("email", null);
        if (TextUtils.isEmpty(email)) return null;
        return new User(email);
    }
}

package ru.pelvaFen.net;

import com.google.gson.Gson;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.SettingsPref;

/**
 * Access to the wallpaper server's API through Retrofit.
 */
public class HttpHelper {

    /** The API address; the system property "fon.server" points it at another server. */
    public static String BASE_URL = System.getProperty("fon.server", "https://api.pelvafen.example/");

    /** The app's password, which the server expects in the app's requests. */
    public static final String PASS = "fon-app-2";

    /** Screen size the wallpapers are picked for; 0: all sizes. */
    public static int mScreenWidth;
    public static int mScreenHeigth;

    private static HttpHelper mInstance;
    private final HttpService mHttpService;

    private HttpHelper() {
        if (FonApplication.getInstance() != null) {
            mScreenWidth = SettingsPref.getScreenWidth(FonApplication.getInstance());
            mScreenHeigth = SettingsPref.getScreenHeight(FonApplication.getInstance());
        }
        // The endpoint reads BASE_URL on every request, so a changed address takes effect at once.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        return BASE_URL;
                    }

                    @Override
                    public String getName() {
                        return "fon";
                    }
                })
                .setConverter(new GsonConverter(new Gson()))
                .build();
        mHttpService = restAdapter.create(HttpService.class);
    }

    public static synchronized HttpHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HttpHelper();
        }
        return mInstance;
    }

    public HttpService getHttpService() {
        return mHttpService;
    }
}

package ru.pelvaFen.net;

import com.google.gson.Gson;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.SettingsPref;

/**
 * Доступ к API сервера обоев через Retrofit.
 */
public class HttpHelper {

    /** Адрес API; системное свойство "fon.server" указывает на другой сервер. */
    public static String BASE_URL = System.getProperty("fon.server", "https://api.pelvafen.example/");

    /** Пароль приложения, который сервер ждёт в запросах от приложения. */
    public static final String PASS = "fon-app-2";

    /** Размер экрана для отбора обоев; 0 - все размеры. */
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

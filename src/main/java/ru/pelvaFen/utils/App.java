/*
 * Keeps an install id in the "main" preferences and, through a deprecated backend registration,
 * saves an id there and on the application object only after the backend confirms it.
 */
package ru.pelvaFen.utils;

import android.content.Context;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;

public class App {
	
	public static void saveInstallId(Context context, String id) {
		PrefHelper prefHelper = new PrefHelper(context, "main");
    	prefHelper.saveString("install_id", id);
	}
	
	/**
	 * Register app id to backend
	 */
	@Deprecated
	public static void registerApp(final Context context, final String identificator) {
		HttpHelper.getInstance().getHttpService().regApp("key", identificator, new Callback<String>() {
			
			@Override
			public void success(String result, Response response) {
				// Only the exact reply "ok" counts; null, any other text and any failure leave
				// nothing saved.
				if(result != null && result.equals("ok")) {
					saveInstallId(context, identificator);
					FonApplication.getInstance().setIdentificator(identificator);
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				
			}
		});
	}
	
}

/*
 * Loads a captcha from the server with Retrofit and hands the picture and its numeric id to a
 * listener. The id comes from a "Captcha" response header, which EncryptHelper decrypts and which
 * is then parsed as an int; the body is decoded into a Bitmap. The listener must be set before the
 * response arrives, because with no listener the result is silently dropped.
 */
package ru.pelvaFen.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * хелпер загрузки капчи
 */
public class CaptchaHelper {

    public static final String TAG = "CaptchaHelper";
    private CaptchaListener listener;

    public void loadCaptcha() {
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(HttpHelper.BASE_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        HttpService.CaptchaService service = restAdapter.create(HttpService.CaptchaService.class);
        // The callback type is Response, so both arguments are responses; headers are read from
        // the first and the image body from the second.
        service.getCaptcha(new Callback<Response>() {
            @Override
            public void success(Response responseStatus, Response response) {
                Bitmap bitmap = null;
                // Stays 0 when no "Captcha" header is present.
                int captcha = 0;
                try {
                    List<Header> headers = responseStatus.getHeaders();
                    // узнаем id капчи из заголовка ответа
                    for (Header header : headers) {
                        // The name is matched case-sensitively, and if the header appears more
                        // than once the last value wins.
                        if ("Captcha".equals(header.getName())) {
                            String captchaStr = EncryptHelper.decrypt(header.getValue());
                            captcha = Integer.parseInt(captchaStr);
                        }
                    }
                    // загрузим картинку
                    InputStream is = response.getBody().in();
                    // decodeStream returns null for data it cannot decode; that case is reported
                    // as a failure below.
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();

                    if (listener == null) return;
                    listener.fail();
                    return;
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.fail();
                    }
                    throw e;
                }
                if (bitmap == null) {
                    if (listener == null) return;
                    listener.fail();
                    return;
                }
                if (listener == null) return;
                listener.success(bitmap, captcha);
            }

            @Override
            public void failure(RetrofitError error) {
                if (listener == null) return;
                listener.fail();
            }
        });
    }

    /**
     * обратный вызов
     */
    public void setListener(final CaptchaListener listener) {
        this.listener = listener;
    }

    /**
     * интерфейс обратного вызова
     */
    public interface CaptchaListener {
        void success(Bitmap bp, int id);

        void fail();
    }
}

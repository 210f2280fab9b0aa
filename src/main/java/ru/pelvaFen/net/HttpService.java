package ru.pelvaFen.net;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

import ru.pelvaFen.net.entities.SectionResponse;
import ru.pelvaFen.net.responses.DeleteUser;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.wallpapers.auto.entities.BestImg;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;

/**
 * Методы API сервера (параметры запросов собирает RequestHelper).
 */
public interface HttpService {

    /** Страница списка обоев. */
    @GET("/api/images")
    void getImages(@QueryMap Map<String, String> options, Callback<ImagesRes> callback);

    /** Информация об одной картинке. */
    @GET("/api/info")
    void info(@QueryMap Map<String, String> options, Callback<BestImgRes> callback);

    /** Оценка картинки; в ответе новый средний рейтинг. */
    @FormUrlEncoded
    @POST("/api/rate")
    void rate(@FieldMap Map<String, String> options, Callback<BestImg> callback);

    /** Разделы и разрешения экранов. */
    @GET("/api/sections")
    void getSections(@QueryMap Map<String, String> options, Callback<SectionResponse> callback);

    /** Восстановление пароля; captcha - число с картинки. */
    @FormUrlEncoded
    @POST("/api/forgot")
    void forgotPassword(@Field("pass") String pass, @Field("login") String login, @Field("captcha") int captcha,
                        @Field("id") String id, @Field("lang") String lang, Callback<LoginRes> callback);

    /** Регистрация установки; сервер отвечает строкой "ok". */
    @FormUrlEncoded
    @POST("/api/reg")
    void regApp(@Field("key") String key, @Field("id") String id, Callback<String> callback);

    interface CaptchaService {
        /** Картинка капчи; её число зашифровано в заголовке "Captcha". */
        @GET("/api/captcha")
        void getCaptcha(Callback<Response> callback);
    }

    interface DelUser {
        /** Удаление аккаунта пользователя. */
        @FormUrlEncoded
        @POST("/api/delete")
        void getDel(@FieldMap Map<String, Object> options, Callback<DeleteUser> callback);
    }
}

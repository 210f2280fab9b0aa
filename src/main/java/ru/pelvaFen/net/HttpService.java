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
 * The server's API methods (RequestHelper builds the request parameters).
 */
public interface HttpService {

    /** A page of the wallpaper list. */
    @GET("/api/images")
    void getImages(@QueryMap Map<String, String> options, Callback<ImagesRes> callback);

    /** Information on one image. */
    @GET("/api/info")
    void info(@QueryMap Map<String, String> options, Callback<BestImgRes> callback);

    /** Rates an image; the answer holds the new average rating. */
    @FormUrlEncoded
    @POST("/api/rate")
    void rate(@FieldMap Map<String, String> options, Callback<BestImg> callback);

    /** Sections and screen resolutions. */
    @GET("/api/sections")
    void getSections(@QueryMap Map<String, String> options, Callback<SectionResponse> callback);

    /** Password reset; captcha is the number from the picture. */
    @FormUrlEncoded
    @POST("/api/forgot")
    void forgotPassword(@Field("pass") String pass, @Field("login") String login, @Field("captcha") int captcha,
                        @Field("id") String id, @Field("lang") String lang, Callback<LoginRes> callback);

    /** Registers the install; the server answers the string "ok". */
    @FormUrlEncoded
    @POST("/api/reg")
    void regApp(@Field("key") String key, @Field("id") String id, Callback<String> callback);

    interface CaptchaService {
        /** The captcha picture; its number comes encrypted in the "Captcha" header. */
        @GET("/api/captcha")
        void getCaptcha(Callback<Response> callback);
    }

    interface DelUser {
        /** Deletes the user's account. */
        @FormUrlEncoded
        @POST("/api/delete")
        void getDel(@FieldMap Map<String, Object> options, Callback<DeleteUser> callback);
    }
}

/*
 * Retrofit interface for account settings calls. Each call identifies the user by userId and
 * session and returns the server's Result wrapper. The calls read the profile, change the email or
 * password as form posts, and upload a new icon with a nickname as a multipart request.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.UpdateIconBean;
import com.zenmeria.fgs.server.model.User;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface SettingAPI {

    @GET("getUserPofile.do")
    Call<Result<User>> getUserProfile(@Query("userId") String userId, @Query("session") String session);

    /**
     * FormUrlEncoded sends these fields in the POST body as form data rather than in the URL.
     */
    @FormUrlEncoded
    @POST("updateUserEmail.do")
    Call<Result<Integer>> updateUserEmail(@Field("userId") String userId, @Field("session") String session,
                                          @Field("email") String email, @Field("newEmail") String newEmail);

    @FormUrlEncoded
    @POST("resetUserPassword.do")
    Call<Result<Integer>> resetUserPassword(@Field("userId") String userId, @Field("session") String session,
                                            @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    @Multipart
    @POST("updateUserIcon.do")
    Call<Result<UpdateIconBean>> updateUserIcon(@Part("userId") RequestBody userId, @Part("session") RequestBody session,
                                                @Part("nickName") RequestBody nickName, @Part MultipartBody.Part file);
}

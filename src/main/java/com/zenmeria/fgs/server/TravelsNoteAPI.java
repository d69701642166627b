/*
 * Retrofit interface for a user's travel-note photos: list them page by page, delete one by id, or
 * upload one with its text. Every call sends userId, session and lang so the server can check the
 * session and localize the reply.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.travelsNote.TravelsNoteBean;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface TravelsNoteAPI {

    /**
     * pageNum and pageLimit choose which slice of the user's photos is returned; the result is the
     * list of notes for that page.
     */
    @GET("listUserPhoto.do")
    Call<Result<List<TravelsNoteBean>>> getUserPhotoList(@Query("userId") String userId,
                                                         @Query("session") String session,
                                                         @Query("lang") String lang,
                                                         @Query("pageNum") int pageNum,
                                                         @Query("pageLimit") int pageLimit);

    /**
     * A POST whose parameters all travel in the query string, so the request has no body. The
     * result reports whether the delete succeeded.
     */
    @POST("deleteUserPhoto.do")
    Call<Result<Boolean>> deleteUserPhoto(@Query("userId") String userId,
                                                        @Query("session") String session,
                                                        @Query("id") String id,
                                                        @Query("lang") String lang);

    /**
     * Multipart upload that ties the photo to a scenic spot through scenicId. The title and
     * content parts hold the note text, the unnamed file part holds the image, and the type part
     * is sent last.
     */
    @Multipart
    @POST("uploadUserPhoto.do")
    Call<Result<Integer>> uploadUserPhoto(@Part("userId") RequestBody userId, @Part("session") RequestBody session,
                                          @Part("lang") RequestBody lang, @Part("scenicId") RequestBody scenicId,
                                          @Part("title") RequestBody title, @Part("content") RequestBody content,
                                          @Part  MultipartBody.Part file, @Part("type") RequestBody type);
}

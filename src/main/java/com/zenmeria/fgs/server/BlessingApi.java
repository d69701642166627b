package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.Blessing;
import com.zenmeria.fgs.server.model.BlessingContent;
import com.zenmeria.fgs.server.model.BlessingWord;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.Verses;
import com.zenmeria.fgs.server.model.VersesObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Blessing word endpoints. Every call needs userId and session.
 */
public interface BlessingApi
{
    /**
     * 获得祝福词列表
     *
     * @param userId
     * @param session
     * @return
     */
    @GET("getBlessingWords.do")
    Call<Result<List<Blessing>>> getBlessingWords(@Query("userId") String userId, @Query("session") String session, @Query("lang") String lang);

    /**
     * 获得祝福词详情
     *
     * @param userId
     * @param session
     * @return
     */
    @FormUrlEncoded
    @POST("getBlessingWord.do")
    Call<Result<BlessingContent>> getBlessingWord(@Field("userId") String userId, @Field("session") String session, @Field("blessingWordId") long blessingWordId, @Field("lang") String lang);

    /**
     * 获得分享祝福词
     *
     * @param userId
     * @param session
     * @param type
     * @param lang
     * @return
     */
    @GET("getVerses.do")
    Call<Result<Verses>> getShareVerses(@Query("userId") String userId, @Query("session") String session, @Query("type") String type , @Query("lang") String lang);

    /**
     * 获得祝福词
     *
     * @param userId
     * @param session
     * @param type
     * @param lang
     * @return
     */
    @GET("getVerses.do")
    Call<Result<VersesObject>> getVerses(@Query("userId") String userId, @Query("session") String session, @Query("type") String type , @Query("lang") String lang);

    /**
     * 根据景点获得祝福词
     *
     * @param userId
     * @param session
     * @param lang
     * @return
     */
    @GET("listBlessingWordCategory.do")
    Call<Result<List<BlessingWord>>> getListBlessingWordCategory(@Query("userId") String userId, @Query("session") String session, @Query("appPageId") String appPageId, @Query("lang") String lang);

    /**
     * 根据景点id获得祝福词
     *
     * @param userId
     * @param session
     * @param lang
     * @param scenicId
     * @return
     */
    @GET("getBlessingWordsForPOI.do")
    Call<Result<List<BlessingWord>>> getBlessingWordsForPOI(@Query("userId") String userId, @Query("session") String session, @Query("lang") String lang, @Query("scenicId") int scenicId);
}

package com.zenmeria.fgs.server;

import com.zenmeria.fgs.lotus.LotusExplainCardBean;
import com.zenmeria.fgs.lotus.LotusFlowerBean;
import com.zenmeria.fgs.lotus.LotusLocationGroupBean;
import com.zenmeria.fgs.lotus.LotusLocationListBean;
import com.zenmeria.fgs.lotus.LuckWordsBean;
import com.zenmeria.fgs.server.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Lotus flower endpoints.
 */
public interface LotusApiService
{
    /**
     * 获取suriesid 列表
     *
     * @param userId
     * @param session
     * @param scenicId
     * @param lang
     * @return
     */
    @GET("listFlowerScenicSeries.do")
    Call<Result<List<LotusLocationListBean>>> getSeriesList(@Query("userId") String userId, @Query("session") String session, @Query("scenicId") int scenicId, @Query("lang") String lang);

    /**
     * 获取花瓣信息
     *
     * @param userId
     * @param session
     * @param seriesId
     * @param lang
     * @return
     */
    @GET("getFlowerSeries.do")
    Call<Result<LotusFlowerBean>> getFlowerList(@Query("userId") String userId, @Query("session") String session, @Query("seriesId") int seriesId, @Query("lang") String lang);

    /**
     * 获取完成典故
     *
     * @param userId
     * @param session
     * @param lang
     * @return
     */
    @GET("listFlowerScenic.do")
    Call<Result<List<LotusLocationGroupBean>>> getFlowerScenicList(@Query("userId") String userId, @Query("session") String session, @Query("lang") String lang);

    /**
     * 获取花瓣详情
     *
     * @param userId
     * @param session
     * @param flowerId
     * @param lang
     * @return
     */
    @GET("getFlowerDetail.do")
    Call<Result<LotusExplainCardBean>> getFlowerDetail(@Query("userId") String userId, @Query("session") String session, @Query("flowerId") int flowerId, @Query("lang") String lang);

    /**
     * 交换荷花卡片
     *
     * @param userId
     * @param session
     * @param lang
     * @return
     */
    @GET("getUserLuckWords.do")
    Call<Result<LuckWordsBean>> getUserLuckWords(@Query("userId") String userId, @Query("session") String session, @Query("lang") String lang);
}

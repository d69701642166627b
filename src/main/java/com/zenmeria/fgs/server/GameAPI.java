package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.FlowerResult;
import com.zenmeria.fgs.server.model.PunchCardMessage;
import com.zenmeria.fgs.server.model.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Game endpoints for the statue tasks and the flower-catching game.
 */
public interface GameAPI {

    /**
     * 获取用户佛像任务
     *
     * @param userId
     * @param session
     * @param scenicId
     * @return
     */
    @GET("listUserQuestion.do")
    Call<Result<Object>> listUserQuestion(@Query("userId") String userId, @Query("session") String session, @Query("lang") String lang, @Query("scenicId") int scenicId);

    /**
     * 获取佛像任务详情
     *
     * @param userId
     * @param lang
     * @param session
     * @param punchCardStepId
     * @return
     */
    @FormUrlEncoded
    @POST("receivePunchStep.do")
    Call<Result<PunchCardMessage>> receivePunchStep(@Field("userId") String userId, @Field(
            "session") String session, @Field("lang") String lang, @Field("punchCardStepId") int punchCardStepId);

    /**
     * 用户进园请求花瓣
     *
     * @param userId
     * @param session
     * @param lang
     * @return
     */
    @GET("requestFlowers.do")
    Call<Result<FlowerResult>> requestFlowers(@Query("userId") String userId, @Query("session") String session, @Query("lang") String lang);

    /**
     * 保存用户花瓣游戏数据
     *
     * @param userId
     * @param session
     * @param lang
     * @param seriesId
     * @param flowerIds
     * @param catchCounts
     * @return
     */
    @FormUrlEncoded
    @POST("saveUserFlowers.do")
    Call<Result<Integer>> saveUserFlowers(@Field("userId") String userId, @Field("session") String session, @Field("lang") String lang, @Field("seriesId") int seriesId,
                                          @Field("flowerIds") String flowerIds, @Field("catchCounts") String catchCounts);

}

package com.zenmeria.fgs.server;

import com.zenmeria.fgs.punchCard.FootStampBean;
import com.zenmeria.fgs.punchCard.StepExplainBean;
import com.zenmeria.fgs.punchCard.UserPunchCardBean;
import com.zenmeria.fgs.server.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Punch card (stamp collection) endpoints.
 */
public interface FootStampAPIService
{
    /**
     * 我的集印记录
     *
     * @param userId
     * @param session
     * @param lang
     * @return
     */
    @GET("listUserPunchCard.do")
    Call<Result<List<FootStampBean>>> getUserPunchCardList(@Query("userId") String userId, @Query("session") String session, @Query("lang") String lang);

    /**
     * 获取集印详情
     *
     * @param userId
     * @param session
     * @param lang
     * @return
     */
    @GET("getUserPunchCard.do")
    Call<Result<UserPunchCardBean>> getUserPunchCard(@Query("userId") String userId, @Query("session") String session, @Query("userPunchCardId") int userPunchCardId, @Query("lang") String lang);

    /**
     * 获取捺印步骤
     *
     * @param userId
     * @param session
     * @param lang
     * @return
     */
    @GET("getUserPunchCardStep.do")
    Call<Result<StepExplainBean>> getUserPunchCardStep(@Query("userId") String userId, @Query("session") String session, @Query("userPunchCardStepId") int userPunchCardStepId, @Query("lang") String lang);

    /**
     * 检查兑换状态
     *
     * @param userId
     * @param session
     * @param userPunchCardId
     * @return
     */
    @GET("checkRedeemStatus.do")
    Call<Result<Integer>> checkRedeemStatus(@Query("userId") String userId, @Query("session") String session, @Query("punchCardId") int userPunchCardId);

    /**
     * 兑换礼物
     *
     * @param userId
     * @param session
     * @param userPunchCardId
     * @param redeemCode
     * @return
     */
    @GET("redeemUserPunchCard.do")
    Call<Result<Integer>> redeemUserPunchCard(@Query("userId") String userId, @Query("session") String session, @Query("userPunchCardId") int userPunchCardId, @Query("redeemCode") String redeemCode);
}

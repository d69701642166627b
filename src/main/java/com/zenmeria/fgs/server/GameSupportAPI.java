/*
 * Declares one Retrofit GET to gameSupport.do that returns, wrapped in Result, the beacon-card
 * details for a scenic spot and beacon code.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.server.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * scenicId is a boxed Long. If it is null, Retrofit leaves that query parameter out of the
 * request.
 */
public interface GameSupportAPI {

    /**
     * 游戏提醒
     *
     * @param userId
     * @param lang
     * @param session
     * @param scenicId
     * @return
     */
    @GET("gameSupport.do")
    Call<Result<List<BeaconCardDetail>>> gameSupport(@Query("userId") String userId, @Query("session") String session, @Query("scenicId") Long scenicId, @Query("lang") String lang, @Query("beaconCode") String beaconCode);
}

package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.ScenicSpotDetail;
import com.zenmeria.fgs.visit.MapBean;
import com.zenmeria.fgs.visit.ScenicSpotsListBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Scenic spot endpoints: the spot list, the map entries and one spot's detail.
 */
public interface ScenicSpotsListAPI {

    /**
     * Spots of one app page; an empty appPageId lists every spot.
     */
    @GET("listScenic.do")
    Call<Result<List<ScenicSpotsListBean>>> getListScenic(@Query("userId") String userId, @Query("session") String session,
                                                          @Query("appPageId") String appPageId, @Query("lang") String lang);

    @GET("listScenicMap.do")
    Call<Result<List<MapBean>>> getListScenicMap(@Query("userId") String userId, @Query("session") String session,
                                                 @Query("lang") String lang);

    /**
     * longitude and latitude may be empty when the location is unknown.
     */
    @GET("getScenicDetail.do")
    Call<Result<ScenicSpotDetail>> getScenicDetail(@Query("userId") String userId, @Query("session") String session,
                                                   @Query("scenicId") String scenicId, @Query("longitude") String longitude,
                                                   @Query("latitude") String latitude, @Query("lang") String lang);
}

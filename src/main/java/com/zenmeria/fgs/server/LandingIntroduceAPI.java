package com.zenmeria.fgs.server;

import com.zenmeria.fgs.homepage.AppPageData;
import com.zenmeria.fgs.homepage.SightSpotData;
import com.zenmeria.fgs.server.model.InteractiveGameBean;
import com.zenmeria.fgs.server.model.News;
import com.zenmeria.fgs.server.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Landing page endpoints. The userId query value is taken from the accountId parameter.
 */
public interface LandingIntroduceAPI
{
    /**
     * 獲取智慧導覽
     *
     * @param accountId
     * @param session
     * @param lang
     * @return
     */
    @GET("listIntroduce.do")
    Call<Result<List<SightSpotData>>> getLandingIntroduce(@Query("userId") String accountId, @Query("session") String session,
                                              @Query("lang") String lang);

    /**
     * 最新消息
     * @param accountId
     * @param session
     * @param lang
     * @param pageNum
     * @param pageLimit
     * @return
     */
    @GET("listInformation.do")
    Call<Result<List<News>>> getLandingInformation(@Query("userId") String accountId, @Query("session") String session,
                                                   @Query("lang") String lang, @Query("pageNum") int pageNum, @Query("pageLimit") int pageLimit);

    /**
     * app page  数据
     * @param userId
     * @param session
     * @param type
     * @param lang
     * @return
     */
    @GET("listAppPage.do")
    Call<Result<List<AppPageData>>> getListAppPage(@Query("userId") String userId, @Query("session") String session, @Query("type") String type, @Query("lang") String lang);

    /**
     * 游戏玩法数据
     * @param userId
     * @param session
     * @param appPageId
     * @param lang
     * @return
     */
    @GET("listInteractiveGame.do")
    Call<Result<List<InteractiveGameBean>>> getListInteractiveGame(@Query("userId") String userId, @Query("session") String session, @Query("appPageId") String appPageId, @Query("lang") String lang);
}

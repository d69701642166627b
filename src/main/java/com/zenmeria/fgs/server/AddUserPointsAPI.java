package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.UserPoints;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls on this interface award user points.
 */
public interface AddUserPointsAPI {

	/**
	 * 点击分享获得积分
	 * @param userId
	 * @param session
	 * @param lang
	 * @param action 点击分享type
	 * @param counts
	 * @param points
	 * @return
	 */
	@GET("addUserPoints.do")
	Call<Result<UserPoints>> addUserPoints(@Query("userId") String userId, @Query("session") String session ,@Query("lang") String lang, @Query("action") String action,@Query("counts") int counts,@Query("points") int points);


	/**
	 * 盖印集章分享
	 * @param userId
	 * @param session
	 * @param lang
	 * @return
     */
	@FormUrlEncoded
	@POST("getAnnualStampScore.do")
	Call<Result<Integer>> getAnnualStampScore(@Field("userId") String userId, @Field("session") String session, @Field("lang") String lang);

}

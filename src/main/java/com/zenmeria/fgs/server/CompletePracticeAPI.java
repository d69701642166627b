/*
 * Declares a Retrofit POST that reports a practice as done and gets an Integer back in Result.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.Result;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CompletePracticeAPI {

	/**
	 * 完成练习
	 * @param userId
	 * @param session
	 * @param lang
	 * @return
     */
	@POST("completeUserPractice.do")
	Call<Result<Integer>> getcompleteUserPractice(@Query("userId") int userId, @Query("session") String session, @Query("lang") String lang, @Query("appPageId") Long appPageId, @Query("practiceId") Long practiceId);


}

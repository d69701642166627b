package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.PracticeClockBean;
import com.zenmeria.fgs.server.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Practice alarm clock endpoints.
 */
public interface PracticeClockAPI {

    /**
     * Paths are relative to the Retrofit base URL. userId is boxed; Retrofit leaves a null query
     * parameter out of the request and likewise skips null form fields such as activedTime.
     */
    @GET("listPracticeClock.do")
    Call<Result<List<PracticeClockBean>>> getPracticeClockList(@Query("userId") Long userId, @Query("session") String session,
                                                               @Query("lang") String lang);

    /**
     * status "1" switches the clock on, "0" off; activedTime ("yyyy-MM-dd HH:mm:ss") may be null,
     * which leaves the stored time as it is.
     */
    @FormUrlEncoded
    @POST("updatePracticeClock.do")
    Call<Result<Boolean>> UpdatePracticeClock(@Field("userId") Long userId, @Field("session") String session,
                                              @Field("lang") String lang, @Field("status") String status,
                                              @Field("id") long id, @Field("activedTime") String activedTime);
}

/*
 * Declares a single Retrofit GET to listCalendar.do that returns calendar entries wrapped in
 * Result.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.NewCalendarListBean;
import com.zenmeria.fgs.server.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Per the javadoc, date is a year-month string in yyyyMM form. userId is a boxed Long, and
 * Retrofit leaves a null query value out of the URL.
 */
public interface CalendarAPI
{

    /**
     * 历史佛教明日课程
     * @param date 时间 yyyyMM
     * @param userId
     * @param session
     * @param lang
     * @return
     */
    @GET("listCalendar.do")
    Call<Result<List<NewCalendarListBean> >> getCalendarList(@Query("date") String date, @Query("userId") Long userId,
                                                                    @Query("session") String session,
                                                                    @Query("lang") String lang);
}

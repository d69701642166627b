/*
 * Declares three Retrofit calls for a user's inbox: list the notifications, count the unread ones,
 * and mark one as read. Each result is wrapped in Result.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.Notification.UserNotification;
import com.zenmeria.fgs.server.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * userId is a Long in getListUserInbox but a String in the other two calls, so callers must supply
 * both forms. The unread count comes back as a String. setReadUserInbox is a POST, yet it sends
 * all its values as URL query parameters.
 */
public interface InboxAPI {

    /***
     * 根据userID查询通知列表
     * @param userId
     * @param session
     * @return
     */
    @GET("listUserInbox.do")
    Call<Result<List<UserNotification>>> getListUserInbox(@Query("userId") Long userId, @Query("session") String session, @Query("lang") String lang);

    /**
     * 根据userId查询未读通知数
     *
     * @param userId
     * @param session
     * @return
     */
    @GET("countUnreadUserInbox.do")
    Call<Result<String>> getUnreadUserInbox(@Query("userId") String userId, @Query("session") String session, @Query("lang") String lang);

    /**
     * 标记已读
     *
     * @param id
     * @param userId
     * @param session
     * @return
     */
    @POST("readUserInbox.do")
    Call<Result<Boolean>> setReadUserInbox(@Query("id") String id, @Query("userId") String userId, @Query("session") String session, @Query("lang") String lang);
}

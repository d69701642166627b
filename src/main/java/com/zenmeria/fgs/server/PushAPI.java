package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Push registration endpoint.
 */
public interface PushAPI {

    /**
     * status 1 registers the token, 0 deletes it; pushType is the provider's device type; channelId
     * is "0" when there is none. The result is 1 when the server accepted it.
     */
    @FormUrlEncoded
    @POST("registerDeviceToken.do")
    Call<Result<Integer>> registerDeviceToken(@Field("userId") String userId, @Field("session") String session,
                                              @Field("lang") String lang, @Field("status") int status,
                                              @Field("pushType") int pushType, @Field("token") String token,
                                              @Field("channelId") String channelId, @Field("mainId") String mainId);
}

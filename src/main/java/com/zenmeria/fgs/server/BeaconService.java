/*
 * Declares the Retrofit calls for beacon data: UUID lists, messages by card id, card details and
 * signal-action checks. Each method returns a Call that the caller must execute or enqueue. Every
 * response body is wrapped in Result.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.server.model.BeaconMessage;
import com.zenmeria.fgs.server.model.BeaconSignalAction;
import com.zenmeria.fgs.server.model.BeaconUUID;
import com.zenmeria.fgs.server.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The paths have no leading slash, so Retrofit resolves them under the base URL's path.
 * listBeaconCardUUID and newlistBeaconCardUUID send identical requests, because both use the same
 * path with no parameters. getBeaconCardsDetail takes all its card ids as a single beaconCardIds
 * string, unlike getBeaconMessage, which takes one int id.
 */
public interface BeaconService {

    /**
     * 获取10.0.0.网段以及uuid列表
     * 
     * @return
     */
    @GET("listBeaconCardUUID.do")
    Call<Result<List<BeaconUUID>>> listBeaconCardUUID();

    /**
     * 获取FGS网段以及uuid列表
     * 
     * @return
     */
    @GET("listBeaconCardUUID.do")
    Call<Result<List<BeaconUUID>>> newlistBeaconCardUUID();

    /**
     * 根据网段获取beaconMessage
     * 
     * @param beaconCardId
     * @return
     */
    @GET("getBeaconMessage.do")
    Call<Result<BeaconMessage>> getBeaconMessage(@Query("beaconCardId") final int beaconCardId, @Query("lang") final String lang);

    /**
     * 获取beaconCard详情
     *
     * @param userId
     * @param lang
     * @param session
     * @return
     */
    @GET("getBeaconCardsDetail.do")
    Call<Result<List<BeaconCardDetail>>> getBeaconCardsDetail(@Query("userId") String userId, @Query("session") String session, @Query("lang") String lang, @Query("beaconCardIds") String beaconCardIds);

    /**
     * 获取beaconCard相关的信息
     *
     * @param userId
     * @param session
     * @param lang
     * @return
     */
    @GET("checkSignalActions.do")
    Call<Result<List<BeaconSignalAction>>> checkBeaconSignalActions(@Query("userId") String userId, @Query("session") String session, @Query("signal") String signal, @Query("lang") String lang);
}

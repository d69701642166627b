package com.zenmeria.fgs.server;

import android.content.Context;
import android.util.Log;

import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.model.Result;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers the device's push token with the backend for the signed-in user. The token comes
 * from Google's push provider on the first start, and later from the caller or from what was
 * stored.
 */
public class PushService {

    private static final String TAG = PushService.class.getSimpleName();

    /**
     * Push type of a Google token, the Android device type.
     */
    public static final int PUSH_TYPE_GOOGLE = 2;

    /**
     * On the first start the provider's token is stored, so that the new guest's registration
     * sends it too; the stored token is sent again when the last registration did not succeed.
     */
    public static void checkAndInitPush(Context context) {
        PreferenceManager pm = PreferenceManager.getInstance(context);
        // The provider is asked for a token only when none is stored.
        if (pm.getPushServerToken() == null || pm.getPushServerToken().equals("")) {
            pm.setPushServerType(PUSH_TYPE_GOOGLE);
            pm.setPushServerToken(FirebaseInstanceId.getInstance().getToken());
        }
        // The flag is cleared before every request and set only on an accepted result, so a lost
        // or refused registration is retried here.
        if (!pm.isPushOpSuccess()) {
            reregisterPushToken(context);
        }
    }

    /**
     * Registers the stored token for the current user, e.g. after the user id has changed.
     */
    public static void reregisterPushToken(Context context) {
        PreferenceManager pm = PreferenceManager.getInstance(context);
        // No mainId is sent on re-registration.
        registerToken(context, pm.getPushServerType(), pm.getPushServerToken(), pm.getBaiduChannelId(), null);
    }

    /**
     * Registers a Google push token for the current user.
     */
    public static void registerGooglePushToken(Context context, String token, String mainId) {
        registerToken(context, PUSH_TYPE_GOOGLE, token, null, mainId);
    }

    /**
     * With no token there is nothing to register. On success the token, its type and channel are
     * stored and push is on.
     */
    private static void registerToken(Context context, final int pushType, final String token,
                                      final String channelId, String mainId) {
        if (token == null || token.equals("")) {
            return;
        }
        final PreferenceManager pm = PreferenceManager.getInstance(context);
        // Cleared first, so a failed, refused or interrupted request leaves it false for
        // checkAndInitPush to retry.
        pm.setPushOpSuccess(false);
        ServiceFactory.getInstance().getPushAPI().registerDeviceToken(pm.getLoginUserId(), pm.getLoginSession(),
                pm.getLang(), 1, pushType, token, channelId != null ? channelId : "0", mainId)
                .enqueue(new Callback<Result<Integer>>() {
                    @Override
                    public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                        Result<Integer> result = response.body();
                        // With no body, as on an HTTP error, nothing is stored and the flag stays
                        // false.
                        if (result == null) {
                            return;
                        }
                        if (result.getErrorCode() == 0 && result.getResult() != null && result.getResult() == 1) {
                            pm.setPushServerType(pushType);
                            pm.setPushServerToken(token);
                            // A Google registration passes no channel, so null is stored here
                            // although "0" was sent.
                            pm.setBaiduChannelId(channelId);
                            pm.setPushOn(true);
                            pm.setPushOpSuccess(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<Integer>> call, Throwable t) {
                        // Only logged. The next checkAndInitPush retries with the stored token,
                        // which a failed call never replaces.
                        Log.d(TAG, "register push token failed", t);
                    }
                });
    }
}

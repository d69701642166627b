/*
 * Android application class that sets up image loading, the default font and analytics at startup,
 * then starts beacon proximity updates with itself as the callback. Entering a beacon region is
 * checked against stored times and the set of handled beacons; if the entry counts, the app asks
 * the server which actions the signal triggers. When the first action is a card, a second request
 * fetches the card details, which are handed to the main thread, kept, marked handled, shown as a
 * notification when the app is not in the foreground, and posted on EventBus. Activity lifecycle
 * callbacks keep the foreground flag, and failed requests are retried with the last signal.
 */
package com.zenmeria.fgs.config;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.LollipopBitmapMemoryCacheParamsSupplier;
import com.zenmeria.fgs.main.MessageEvent;
import com.zenmeria.fgs.main.MessageEventType;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.AppInitConfig;
import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.server.model.BeaconSignalAction;
import com.zenmeria.fgs.util.FontUtils;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;
import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;
import com.zenmeria.starbeacon.analyticssdk.internal.ActivityLifecycleHandler;
import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsProvider;
import com.zenmeria.starbeacon.analyticssdk.providers.AppCenterProvider;
import com.zenmeria.starbeacon.network.networksdk.NetworkCallback;
import com.zenmeria.starbeacon.network.networksdk.NetworkManager;
import com.zenmeria.starbeacon.network.networksdk.NetworkSignal;
import com.zenmeria.starbeacon.network.networksdk.databundle.UUIDImporter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the lifecycle listener that sets the foreground flag and as the beacon callback
 * that starts the server checks.
 */
public class MyApplication extends Application implements ActivityLifecycleHandler.LifecycleListener, NetworkCallback {
    /**
     * Foreground flag: set true on start and resume, false on stop and pause; checked to decide
     * whether a beacon result becomes a notification.
     */
    private static boolean active = false;

    private final String TAG = MyApplication.class.getSimpleName();

    private ActivityLifecycleHandler lifecycleHandler = new ActivityLifecycleHandler(this);

    /**
     * UID of the last beacon entry that was acted on; written on each accepted entry in
     * onNetworkEnterRegion.
     */
    private long lastZoneId = 0;


    private PreferenceManager pm;

    private static MyApplication instance;
    private Context context;

    /**
     * Created lazily by the first request and then shared by both the signal check and the card
     * fetch.
     */
    private OkHttpClient okHttpClient;

    private Gson gson = new Gson();


    /**
     * First card of the latest handled result, written on the main thread and read through
     * getBeaconCardDetail.
     */
    private BeaconCardDetail beaconCardDetail;


    /**
     * Used only to delay a check by ten seconds in onPushBeaconMessage.
     */
    private Handler handler = new Handler();


    /**
     * Keys for the extras put on the intent that the notification opens.
     */
    public static final String IS_FROM_PUSH = "is_from_push";
    public static final String SCENIC_SPOT_ID = "scenic_spot_id";
    public static final String BEACON_CARD = "BEACON_CARD";
    public static final String FONT_PATH = "fonts/STZHONGS.TTF";

    /**
     * Retry state: lastBeaconEvent is the signal to recheck, the flag is set by a failed request
     * and cleared on success or new entry, and retryCount is reset on each entry.
     */
    private NetworkSignal lastBeaconEvent;
    private boolean isNeedRetryCheckSingal = false;
    private int retryCount = 0;
    private int maxRetryCount = 3;
    private Handler retryCheckSignalHandler = new Handler();

    public MyApplication() {
    }

    /**
     * Returns null until onCreate has run, because instance is assigned there.
     */
    public static MyApplication getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;

        MultiDex.install(this);
        // Image pipeline with downsampling, buffer memory chunks, the Java transcoder and bitmap
        // cache sizes derived from the ActivityManager.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)))
                .build()
        );

        pm = PreferenceManager.getInstance(this);
        FontUtils.getInstance().replaceSystemDefaultFontFromAsset(this, FONT_PATH);
        // Reset to an empty list at every process start.
        gameSupportBeans = new ArrayList<>();
        registerActivityLifecycleCallbacks(lifecycleHandler);
        AnalyticsManager.setup(this);
        AnalyticsProvider.setDefaultAnalyticsProvider(AppCenterProvider.getSharedInstance());

        // import beacon data
        NetworkManager manager = NetworkManager.getSharedManager(this);
        // UUIDs are imported and the callback set before proximity updates start.
        UUIDImporter.importUUIDList(this);
        manager.setCallback(this);
        manager.getBeaconManager().setBeaconDecoder(null);
        manager.startProximityUpdate();
    }

    /**
     * show push message for beacon
     */
    private void showPushMessageForBeacon(final List<BeaconCardDetail> beaconCards) {
        // Cards are also stored in preferences alongside the intent extra.
        pm.setCurrentBeaconCardDetails(beaconCards);
        Intent intent = new Intent(this, ScenicSpotIntroduceActivity.class);
        intent.putExtra(BEACON_CARD, (Serializable) beaconCards);
        intent.putExtra(IS_FROM_PUSH, true);
        intent.putExtra(SCENIC_SPOT_ID, beaconCards.get(0).getSignalAction().getScenicId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer push
        // replaces the extras of the older one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = "message";

        NotificationCompat.Builder noti = new NotificationCompat.Builder(context, channelId);
        String pushMessage = "";
        // Text is "title,content" when the first card has a title, otherwise only the content.
        if (!TextUtils.isEmpty(beaconCards.get(0).getPopTitle())) {
            pushMessage = beaconCards.get(0).getPopTitle() + "," + beaconCards.get(0).getPopTextContent();
        } else {
            pushMessage = beaconCards.get(0).getPopTextContent();
        }
        // The second setDefaults call replaces the first, so sound and lights are the defaults
        // applied.
        noti.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.appicon))
                .setSmallIcon(R.mipmap.small_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(pushMessage)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pIntent);
        NotificationManager notiMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel; creating the "message" channel again with
        // the same id leaves the existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Beacon消息";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, description, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            noti.setChannelId(channelId);
            notiMgr.createNotificationChannel(channel);
        }
        // 直接把通知传递给系统
        Notification notification = noti.build();
        // Fixed id 0 means each new beacon push replaces the previous notification rather than
        // adding another.
        notiMgr.notify(0, notification);
    }

    public static boolean isCanClick;
    public static boolean isShowAddScoreFailedDialog;
    public static boolean isFromMapActivity;

    public static boolean isBackground;

    /**
     * Filled with an empty list in onCreate.
     */
    public static List<BeaconCardDetail> gameSupportBeans;

    public static AppInitConfig.BeaconCheckFirstPopUpMessageBean gameRules;


    public BeaconCardDetail getBeaconCardDetail() {
        return beaconCardDetail;
    }

    @Override
    public void onEnterNetworkProximityCoverage(NetworkSignal beaconEvent) {
    }

    @Override
    public void onExitNetworkProximityCoverage(NetworkSignal beaconEvent) {
    }

    @Override
    public void onNetworkError(int errorCode) {

    }

    @Override
    public void onNetworkEnterRegion(final NetworkSignal beaconEvent) {

        if (beaconEvent == null) return;
        Log.d(TAG, "beaconId -> " + beaconEvent.getUUID());
        // A new entry starts a fresh retry cycle.
        retryCount = 0;
        isNeedRetryCheckSingal = false;
        PreferenceManager pm = PreferenceManager.getInstance(this);

        long beaconTime = pm.getBeaconTime();
        // Acts if the last stamp is older than the group timeout, or older than the shorter
        // timeout, or if this beacon UID has not been handled yet; otherwise the entry is ignored.
        // Example with a timeout of 10 min and group timeout of 30 min: an entry 5 min after the
        // last one is acted on only for an unhandled UID.
        if (beaconTime > 0) {
            long duration = System.currentTimeMillis() - beaconTime;
            Log.d(TAG, "zone duration -> " + duration);

            if (duration > pm.getBeaconGroupTimeout()) {
                lastZoneId = beaconEvent.getUID();
                pm.setBeaconTime();
                // A notification is wanted only when the app is not in the foreground, so isPush
                // is the inverse of the flag.
                if (isActive()) {
                    checkBeaconSignals(beaconEvent, false);
                } else {
                    checkBeaconSignals(beaconEvent, true);
                }
            } else if (duration > pm.getBeaconTimeout() || !pm.checkBeaconHandled(String.valueOf(beaconEvent.getUID()))) {
                lastZoneId = beaconEvent.getUID();
                pm.setBeaconTime();
                if (isActive()) {
                    checkBeaconSignals(beaconEvent, false);
                } else {
                    checkBeaconSignals(beaconEvent, true);
                }
            } else {
                return;
            }
        } else {
            // No positive stamp stored, so the entry is always acted on.
            lastZoneId = beaconEvent.getUID();
            pm.setBeaconTime();
            if (isActive()) {
                checkBeaconSignals(beaconEvent, false);
            } else {
                checkBeaconSignals(beaconEvent, true);
            }
        }

    }

    @Override
    public void onNetworkExitRegion(NetworkSignal beaconEvent) {
        // Passes the beacon UID as a string to the preferences on leaving its region.
        pm.outZone(beaconEvent.getUID() + "");
    }

    @Override
    public void onNetworkRangeUpdate(NetworkSignal beaconEvent) {
    }

    @Override
    public void onNetworkProximityMoveToRegion(NetworkSignal beaconEvent) {
    }

    @Override
    public void onApplicationStopped() {
        active = false;
    }

    @Override
    public void onApplicationStarted() {
        active = true;
    }

    @Override
    public void onApplicationPaused() {
        active = false;
    }

    @Override
    public void onApplicationResumed() {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }


    /**
     * Always requests a notification; skips when there is no network connection.
     */
    private void onPushBeaconMessage(NetworkSignal event) {
        if (!Utils.haveNetworkConnection(this)) return;

        if (event == null) return;

        Log.d(TAG, "push in zone -> " + event.getUUID());

        PreferenceManager pm = PreferenceManager.getInstance(this);
        long beaconTime = pm.getBeaconTime();
        long timeout = pm.getBeaconTimeout();
        long duration = System.currentTimeMillis() - beaconTime;
        // Within the timeout the time is re-stamped and the check runs after 10 * 1000 = 10000 ms;
        // otherwise it runs at once.
        if (duration < timeout) {   // 离上一次进入区域时间小于 config timeout
            pm.setBeaconTime();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "start push beacon delay checkARGame");
                    checkBeaconSignals(event, true);
                }
            }, 10 * 1000);
        } else {  // 进入动作之后有reenter push
            pm.setBeaconTime();
            checkBeaconSignals(event, true);
        }
    }


    /**
     * Returns when there is no signal or retryCount is above maxRetryCount; since the count starts
     * at 0 and rises after each post, up to four retries run per entry.
     */
    private void retryCheckBeaconSignal(boolean isShowPush) {
        if (lastBeaconEvent == null || retryCount > maxRetryCount) {
            return;
        } else {
            Log.d(TAG, "retry checkARGame beacon signal");
            retryCheckSignalHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is rechecked when the runnable runs, so a success or new entry
                    // before then cancels this retry.
                    if (isNeedRetryCheckSingal && lastBeaconEvent != null) {
                        checkBeaconSignals(lastBeaconEvent, isShowPush);
                    }
                }
            });
            retryCount++;
        }
    }

    /**
     * First request of the chain: asks which actions the signal UID triggers and, for a card
     * action, passes them to fetchBeaconCards.
     */
    private void checkBeaconSignals(final NetworkSignal event, final boolean isPush) {
        if (event == null) return;
        // A failed request retries with this signal.
        lastBeaconEvent = event;

        Log.d(TAG, "checkARGame zone -> " + event.getUID());
        PreferenceManager pm = PreferenceManager.getInstance(context);
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();
        // No request is made unless both login user id and session are non-empty; the values must
        // not be null.
        if (userId.equals("") || session.equals("")) return;
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        String url = APIConfig.getApiUrl() + "checkSignalActions.do?userId=" + userId + "&session=" + session + "&signal=" + event.getUID() + "&lang=" + lang;
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isNeedRetryCheckSingal = true;
                retryCheckBeaconSignal(isPush);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.headers();
                String str = response.body().string();
                List<BeaconSignalAction> result = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // The result is parsed before the error code is checked, and a non-zero
                    // errorCode discards it.
                    result = gson.fromJson(jsonObject.optString("result"), new TypeToken<List<BeaconSignalAction>>() {
                    }.getType());
                    if (jsonObject.optInt("errorCode") != 0) {
                        Log.d(TAG, String.format("err code: %s, err msg: %s", jsonObject.optInt("errorCode"), jsonObject.optInt("errorMessage")));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (result == null) return;
                if (result.size() == 0) return;

                // Only the first action's type is checked; any type other than 0 leaves the
                // response unused.
                if (result.get(0).getActionType() == 0) {  // 0: beacon card
                    // The cards are handled on the main thread; this OkHttp worker thread returns.
                    fetchBeaconCards(event, result, isPush, new Handler(Looper.getMainLooper()) {
                        @Override
                        public void dispatchMessage(Message msg) {
                            List<BeaconCardDetail> result = (List<BeaconCardDetail>) msg.obj;
                            if (result == null) return;
                            if (result.size() == 0) return;
                            beaconCardDetail = result.get(0);
                            // Marking the UID handled here is what lets onNetworkEnterRegion later
                            // skip this beacon within the timeout.
                            pm.addHandledBeacon(event.getUID() + "");
                            if (isPush && result != null) {
                                showPushMessageForBeacon(result);
                            }
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setMessageEventType(MessageEventType.BeaconZoneIn);
                            messageEvent.setBeaconCardsDetail(result);
                            messageEvent.setBeaconEvent(event);
                            EventBus.getDefault().post(messageEvent);
                            // Cleared last, so a retry posted earlier does nothing once this
                            // result has been delivered.
                            isNeedRetryCheckSingal = false;
                        }
                    });
                    Log.d(TAG, "zone group exist");
                }

            }
        });

    }

    /**
     * Second request: fetches card details for the given actions and sends the cards to the
     * handler, whose thread does the rest.
     */
    private void fetchBeaconCards(final NetworkSignal event, final List<BeaconSignalAction> actions, final boolean isPush, final Handler handler) {
        ServiceFactory.getInstance().getBeaconService();
        PreferenceManager pm = PreferenceManager.getInstance(context);
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();
        // Joins card ids with commas, e.g. ids 12, 15 and 20 give "12,15,20"; the caller passes a
        // non-empty list.
        StringBuilder cardIds = new StringBuilder();
        for (int i = 0; i < actions.size(); i++) {
            cardIds.append(actions.get(i).getBeaconCardId());
            if (i != actions.size() - 1) {
                cardIds.append(",");
            }
        }
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        String url = APIConfig.getApiUrl() + "getBeaconCardsDetail.do?userId=" + userId + "&session=" + session + "&lang=" + lang + "&beaconCardIds=" + cardIds.toString();
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "checkARGame beacon card detail failed", e.fillInStackTrace());
                isNeedRetryCheckSingal = true;
                retryCheckBeaconSignal(isPush);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // With no body nothing is sent and no retry is scheduled.
                if (responseBody == null) return;
                String res = responseBody.string();
                List<BeaconCardDetail> result = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // A missing "result" key gives an empty string, which Gson turns into null;
                    // then there are no cards to hand on.
                    result = gson.fromJson(jsonObject.optString("result"), new TypeToken<List<BeaconCardDetail>>() {
                    }.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == null) return;

                // attach the matching signal action to each card
                for (int i = 0; i < result.size(); i++) {
                    result.get(i).setSignalAction(actions.get(i));
                }

                if (handler != null) {
                    // Message what 0 with the card list as obj, read back in dispatchMessage.
                    Message message = handler.obtainMessage(0, result);
                    handler.sendMessage(message);
                }
            }
        });
    }


}

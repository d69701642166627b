/*
 * Hands out Retrofit proxies for the app's server endpoints from one process-wide object.
 * getInstance builds that object once under the class lock. Most getters create their proxy from
 * the shared Retrofit of RetrofitClient.INSTANCE the first time they are called, keep it in a
 * field, and return that same proxy afterwards. getJsonFileAPI works differently: it asks
 * RetrofitClient for a Retrofit bound to APIConfig's file URL and creates a new proxy on every
 * call.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.config.APIConfig;

public class ServiceFactory {
    /**
     * Set on the first getInstance call and never reset, so every caller shares one factory and
     * its cached proxies.
     */
    private static ServiceFactory instance;

    /**
     * Each cached proxy stays null until its getter first runs; from then on the getter returns
     * the same object for the life of the factory.
     */
    private BeaconService beaconService;
    private LoginApi loginApi;
    private ScenicSpotsListAPI spotsListAPI;
    private LandingIntroduceAPI landingIntroduceAPI;
    private GameAPI gameAPI;
    private LotusApiService lotusApiService;
    private FootStampAPIService stampAPIService;
    private TravelsNoteAPI travelsNoteAPI;
    private SettingAPI settingAPI;
    private PushAPI pushAPI;
    private BlessingApi blessingApi;
    private AddUserPointsAPI addUserPointsAPI;
    private JsonFileAPI jsonFileAPI;
    private GameSupportAPI gameSupportAPI;
    private InboxAPI inboxAPI;
    private CalendarAPI calendarAPI;
    private PracticeClockAPI practiceClockAPI;
    private CompletePracticeAPI completePracticeAPI;

    /**
     * Private so that getInstance is the only way to obtain the factory.
     */
    private ServiceFactory() {
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot each build a separate
     * factory.
     */
    public static synchronized ServiceFactory getInstance() {
        if (instance == null) {
            instance = new ServiceFactory();
        }
        return instance;
    }

    /**
     * Retrofit.create returns a dynamic proxy for the interface, and no request is sent until a
     * Call from it is executed or enqueued. Every cached getter below follows this same check,
     * create and store pattern against the shared base URL.
     */
    public BeaconService getBeaconService() {
        if (beaconService == null) {
            beaconService = RetrofitClient.INSTANCE.getRetrofit()
                    .create(BeaconService.class);
        }
        return beaconService;
    }

    public LoginApi getLoginApi() {
        if (loginApi == null) {
            loginApi = RetrofitClient.INSTANCE.getRetrofit()
                    .create(LoginApi.class);
        }
        return loginApi;
    }

    public ScenicSpotsListAPI getSpotsListAPI() {
        if (spotsListAPI == null) {
            spotsListAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(ScenicSpotsListAPI.class);
        }
        return spotsListAPI;
    }

    public LandingIntroduceAPI getLandingIntroduceAPI() {
        if (landingIntroduceAPI == null) {
            landingIntroduceAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(LandingIntroduceAPI.class);
        }
        return landingIntroduceAPI;
    }

    public GameAPI getGameAPI() {
        if (gameAPI == null) {
            gameAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(GameAPI.class);
        }
        return gameAPI;
    }

    public LotusApiService getLotusApiService() {
        if(lotusApiService == null) {
            lotusApiService = RetrofitClient.INSTANCE.getRetrofit()
                    .create(LotusApiService.class);
        }
        return lotusApiService;
    }

    public FootStampAPIService getStampAPIService() {
        if(stampAPIService == null) {
            stampAPIService = RetrofitClient.INSTANCE.getRetrofit()
                    .create(FootStampAPIService.class);
        }
        return stampAPIService;
    }

    public TravelsNoteAPI getTravelsNoteAPI() {
        if(travelsNoteAPI == null) {
            travelsNoteAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(TravelsNoteAPI.class);
        }
        return travelsNoteAPI;
    }

    public SettingAPI getSettingAPI() {
        if(settingAPI == null) {
            settingAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(SettingAPI.class);
        }
        return settingAPI;
    }

    public PushAPI getPushAPI() {
        if(pushAPI == null) {
            pushAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(PushAPI.class);
        }
        return pushAPI;
    }

    public BlessingApi getBlessingApi() {
        if(blessingApi == null) {
            blessingApi = RetrofitClient.INSTANCE.getRetrofit()
                    .create(BlessingApi.class);
        }
        return blessingApi;
    }

    /**
     * Unlike the other getters this one has no "get" prefix, so callers must use
     * addUserPointsAPI().
     */
    public AddUserPointsAPI addUserPointsAPI() {
        if(addUserPointsAPI == null) {
            addUserPointsAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(AddUserPointsAPI.class);
        }
        return addUserPointsAPI;
    }

    /**
     * Uses the file server URL from APIConfig instead of the shared base URL, and makes a new
     * proxy on each call instead of reusing one.
     */
    public JsonFileAPI getJsonFileAPI() {
        return RetrofitClient.getRetrofit(APIConfig.getFileUrl()).create(JsonFileAPI.class);
    }

    public GameSupportAPI getGameSupportApi() {
        if(gameSupportAPI == null) {
            gameSupportAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(GameSupportAPI.class);
        }
        return gameSupportAPI;
    }

    public InboxAPI getInboxApi() {
        if(inboxAPI == null) {
            inboxAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(InboxAPI.class);
        }
        return inboxAPI;
    }

    public CalendarAPI getCalendarApi() {
        if(calendarAPI == null) {
            calendarAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(CalendarAPI.class);
        }
        return calendarAPI;
    }

    public PracticeClockAPI getPracticeClockAPI() {
        if(practiceClockAPI == null) {
            practiceClockAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(PracticeClockAPI.class);
        }
        return practiceClockAPI;
    }

    public CompletePracticeAPI getCompletePracticeAPI() {
        if(completePracticeAPI == null) {
            completePracticeAPI = RetrofitClient.INSTANCE.getRetrofit()
                    .create(CompletePracticeAPI.class);
        }
        return completePracticeAPI;
    }
}

/*
 * Persists the app's state in one private SharedPreferences file named "settings". This covers the
 * login profile, language, dialog and tip flags, push-service identifiers, beacon-tracking state,
 * cached server data and daily verses. A lazily created singleton keeps the first Context passed
 * to getInstance in a static field, and stored values are read and written through
 * getSettingsPreference, which yields null until that Context exists. Most beacon methods that
 * rewrite the uuid collections serialize on one ReentrantLock. They keep JSON arrays of uuids
 * under BEACON_HANDLING and BEACON_HANDLED, which checkBeaconDate clears whenever the stored
 * yyyyMMdd day differs from today's. Writes use commit, so they finish on disk before returning,
 * except in saveVerses, which uses apply.
 */
package com.zenmeria.fgs.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenmeria.fgs.server.model.AppInitConfig;
import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.server.model.Verses;
import com.zenmeria.fgs.server.model.VersesObject;
import com.zenmeria.fgs.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances come only from getInstance; the private constructor stops other code from creating its
 * own, and the Context lives in a static field shared by every call.
 */
public class PreferenceManager {

    /**
     * Public so other code can open the same file directly; every key in this class lives in this
     * one file, which is why clearData wipes all of them at once.
     */
    public static final String SETTINGS_PREF_NAME = "settings";

    /**
     * Keys for the signed-in user's profile. Their string getters return "" when the key is absent
     * and null when no Context has been captured, so callers can tell the two cases apart.
     */
    private static final String LOGIN_SESSION = "login_session";
    private static final String LOGIN_EMAIL = "login_email";
    private static final String LOGIN_NAME = "login_name";
    private static final String LOGIN_USER_ID = "login_userId";
    private static final String LOGIN_USER_TYPE = "login_userType";
    private static final String LOGIN_ICON = "login_icon";
    private static final String LOGIN_NICK_NAME = "login_nickName";

    /**
     * Both disclaimer flags read false when absent, so a fresh install reads as not yet confirmed.
     */
    private static final String CONFIRM_DISCLAIMER = "confirm_disclaimer";
    private static final String FIRST_CONFIRM_DISCLAIMER = "first_confirm_disclaimer";
    /**
     * Language code. putLang also sets IS_SETTING_LANG, so isSettingLang can tell a stored choice
     * from the "zh_HK" fallback.
     */
    private static final String LANG = "lang";
    /**
     * Last group id seen by checkBeaconGroupExist; checkBeaconDate removes it along with the other
     * beacon keys when the day changes.
     */
    private static final String BEACON_GROUP = "beacon_group";

    private static final String IS_SETTING_LANG = "is_setting_lang";

    /**
     * Reads true when absent, so the permission dialog shows until false is stored.
     */
    private static final String IS_SHOW_PERMISSION_DIALOG = "is_show_permission_dialog";

    /**
     * Reads false when absent; it is a separate key from TOKEN_BIND.
     */
    private static final String SENT_TOKEN_TO_SERVER = "sent_token_to_server";

    private static final String IS_SHOW_AR_PHOTO_TIPS = "is_show_ar_photo_tips";
    /**
     * Reads true when absent. Neither checkBeaconDate nor clearBeaconData touches it, so only
     * clearData or setFirstReceiveBeacon changes it back.
     */
    private static final String IS_FIRST_RECEIVE_BEACON = "is_first_receive_beacon";

    /**
     * Day stamp written by checkBeaconDate. A mismatch with today's stamp resets the handling,
     * handled and group values.
     */
    private static final String BEACON_DATE = "beacon_date";
    /**
     * JSON array of uuids still in progress. It is parsed back as a set or list depending on which
     * method reads it.
     */
    private static final String BEACON_HANDLING = "beacon_handling";
    /**
     * JSON array of uuids already handled for the current day, appended by addHandledBeacon and
     * pruned by outZone.
     */
    private static final String BEACON_HANDLED = "beacon_handled";

    /**
     * Log tag used by checkBeaconGroupExist for its elapsed-time trace.
     */
    private String TAG = PreferenceManager.class.getSimpleName();

    private static PreferenceManager instance;

    /**
     * Serializes the read-modify-write sequences on the beacon keys across threads. Each locked
     * method releases it in a finally block, so an exception inside still frees it for the next
     * caller.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Produces eight digits, year then month then day, so two stamps are equal exactly when they
     * fall on the same local day. SimpleDateFormat is not thread-safe, and checkBeaconDate uses it
     * only while holding lock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Set only by the first getInstance call; Contexts passed in later are ignored, and the first
     * one is held for the life of the process.
     */
    private static Context context;

    private PreferenceManager() {
    }

    /**
     * Synchronized so two threads racing on first use cannot create two instances. If the first
     * call passes null, context stays null for good, because later calls skip the assignment once
     * instance exists; the getters that test for null then return their fallbacks.
     */
    public static synchronized PreferenceManager getInstance(Context context) {
        if (instance == null) {
            PreferenceManager.context = context;
            instance = new PreferenceManager();
        }
        return instance;
    }

    /**
     * Returns the private "settings" file, or null when no Context has been captured. The
     * framework caches SharedPreferences per name, so calling this on every access returns the
     * same loaded object instead of rereading the file.
     */
    private static SharedPreferences getSettingsPreference() {

        if (context != null) {
            return context.getSharedPreferences(SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    /**
     * Writing null through putString removes the key, so a later getLoginSession returns "" again.
     * It returns null whether or not anything was removed.
     */
    public String clearLoginSession() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LOGIN_SESSION, null).commit();
        }
        return null;
    }

    /**
     * "" means no session is stored, while null means no Context is available yet.
     */
    public String getLoginSession() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(LOGIN_SESSION, "");
        }
        return null;
    }

    /**
     * commit blocks until the file is written, so the value is on disk when this returns; passing
     * null removes it, as clearLoginSession does.
     */
    public void putLoginSession(String loginSession) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LOGIN_SESSION, loginSession).commit();
        }
    }

    public String getLoginName() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(LOGIN_NAME, "");
        }
        return null;
    }

    public void putLoginName(String loginName) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LOGIN_NAME, loginName).commit();
        }
    }

    /**
     * Removes only the name; the session, id, email, icon and nickname keep their values unless
     * cleared separately or by clearData.
     */
    public String clearLoginName() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LOGIN_NAME, null).commit();
        }
        return null;
    }

    /**
     * The user id is kept as a String; an unset id reads as "".
     */
    public String getLoginUserId() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(LOGIN_USER_ID, "");
        }
        return null;
    }

    public void putLoginUserId(String userId) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LOGIN_USER_ID, userId).commit();
        }
    }

    public String getLoginEmail() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(LOGIN_EMAIL, "");
        }
        return null;
    }

    public void putLoginEmail(String email) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LOGIN_EMAIL, email).commit();
        }
    }

    public String getLoginIcon() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(LOGIN_ICON, "");
        }
        return null;
    }

    public void putLoginIcon(String loginIcon) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LOGIN_ICON, loginIcon).commit();
        }
    }

    /**
     * Falls back to the string "0" rather than "", so a step that was never written reads as step
     * zero; without a Context the result is null.
     */
    public String getUserStep() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(USER_STEP, "0");
        }
        return null;
    }

    public void putUserStep(String userStep) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(USER_STEP, userStep).commit();
        }
    }

    /**
     * Returns 0 for a missing key and for a missing Context alike, so 0 cannot be told apart from
     * a stored type of 0.
     */
    public int getLoginUserType() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getInt(LOGIN_USER_TYPE, 0);
        }
        return 0;
    }

    public void putLoginUserType(int userType) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putInt(LOGIN_USER_TYPE, userType).commit();
        }
    }

    public String getLoginNickName() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(LOGIN_NICK_NAME, "");
        }
        return null;
    }

    public void putLoginNickName(String nickName) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LOGIN_NICK_NAME, nickName).commit();
        }
    }

    /**
     * Empties the whole "settings" file, not only the login keys. Language, beacon state, push
     * identifiers and dialog flags all return to their fallbacks; for example,
     * isShowPermissionDialog reads true again and getLang reads "zh_HK".
     */
    public void clearData() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * The Boolean is unboxed for putBoolean, so the argument must be non-null.
     */
    public void putConfirmDisclaimer(Boolean confirm) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putBoolean(CONFIRM_DISCLAIMER, confirm).commit();
        }
    }

    public boolean getConfirmDisclaimer() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(CONFIRM_DISCLAIMER, false);
        }
        return false;
    }

    /**
     * Same unboxing precondition as putConfirmDisclaimer; the value is stored under its own key,
     * independent of CONFIRM_DISCLAIMER.
     */
    public void putFirstConfirmDisclaimer(Boolean confirm) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putBoolean(FIRST_CONFIRM_DISCLAIMER, confirm).commit();
        }
    }

    public boolean isFirstConfirmDisclaimer() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(FIRST_CONFIRM_DISCLAIMER, false);
        }
        return false;
    }

    /**
     * Returns the DEVICE_TYPE constant without touching the preferences, so it works before any
     * Context is captured.
     */
    public String getDeviceType() {
        return DEVICE_TYPE;

    }

    /**
     * Writes the language and the IS_SETTING_LANG flag in one commit, so the two never disagree on
     * disk; the flag turns true even when the value stored equals the "zh_HK" fallback.
     */
    public void putLang(String lang) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(LANG, lang);
            editor.putBoolean(IS_SETTING_LANG, true);
            editor.commit();
        }
    }

    /**
     * getVerses and saveVerses consult this on every call; any value other than "zh_CN" selects
     * the HK verse keys.
     */
    public String getLang() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            // Until the user chooses, the language is Traditional Chinese, "zh_HK".
            return prefs.getString(LANG, "zh_HK");
        }
        // Without a Context the fallback is "zh_HK" as well.
        return "zh_HK";
    }

    /**
     * False until putLang has run once; clearData sets it back to false.
     */
    public boolean isSettingLang() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(IS_SETTING_LANG, false);
        }
        return false;
    }

    /**
     * Fallback returned by getBeaconTimeout when BEACON_TIMEOUT is absent or there is no Context.
     */
    private final static int defaultBeaconTimeout = 30000;

    /**
     * checkBeaconGroupExist compares this with a System.currentTimeMillis difference, so 300000 is
     * a five-minute window.
     */
    private final static int defaultBeaconGroupTimeout = 300000;

    /**
     * Reads true both when the key is absent and when there is no Context, so the dialog stays
     * enabled until false is stored.
     */
    public boolean isShowPermissionDialog() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(IS_SHOW_PERMISSION_DIALOG, true);
        }
        return true;
    }

    public void setShowPermissionDialog(boolean isShow) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(IS_SHOW_PERMISSION_DIALOG, isShow);
            editor.commit();
        }
    }

    /**
     * This getter and the beacon-flag and group accessors after it call methods on prefs without a
     * null test, so getInstance must already have been given a non-null Context.
     */
    public boolean isSentTokenToServer() {
        SharedPreferences prefs = getSettingsPreference();
        return prefs.getBoolean(SENT_TOKEN_TO_SERVER, false);

    }

    public void setSentTokenToServer(boolean state) {
        SharedPreferences prefs = getSettingsPreference();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SENT_TOKEN_TO_SERVER, state);
        editor.commit();
    }

    /**
     * Reads true when absent, so the tips show until setShowARPhotoTips(false) is stored.
     */
    public boolean isShowARPhotoTips() {
        SharedPreferences prefs = getSettingsPreference();
        return prefs.getBoolean(IS_SHOW_AR_PHOTO_TIPS, true);
    }

    public void setShowARPhotoTips(boolean state) {
        SharedPreferences prefs = getSettingsPreference();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_SHOW_AR_PHOTO_TIPS, state);
        editor.commit();
    }

    /**
     * Replaces the id that checkBeaconGroupExist compares against but leaves BEACON_GROUP_TIME as
     * it was, so the next check of the same id measures elapsed time from the earlier stamp.
     */
    public void setBeaconGroup(String group) {
        SharedPreferences prefs = getSettingsPreference();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(BEACON_GROUP, group);
        editor.commit();
    }

    /**
     * null when no group is stored, including right after checkBeaconDate resets the day.
     */
    public String getBeaconGroup() {
        SharedPreferences prefs = getSettingsPreference();
        return prefs.getString(BEACON_GROUP, null);

    }

    /**
     * Reads true until setFirstReceiveBeacon stores another value.
     */
    public boolean isFirstReceiveBeacon() {
        SharedPreferences prefs = getSettingsPreference();
        return prefs.getBoolean(IS_FIRST_RECEIVE_BEACON, true);
    }

    public void setFirstReceiveBeacon(boolean state) {
        SharedPreferences prefs = getSettingsPreference();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_FIRST_RECEIVE_BEACON, state);
        editor.commit();
    }

    /**
     * Starts a fresh beacon day. When no date is stored, or the stored one differs from today's
     * yyyyMMdd text, it stamps today and removes the handling, handled and group values in one
     * commit. On the same day nothing is written, so uuids handled earlier that day stay handled.
     * BEACON_TIME and BEACON_GROUP_TIME are left as they are.
     */
    public void checkBeaconDate() {
        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();
            // Formatted in the device's default time zone, so the day boundary is local midnight.
            String currentDate = dateFormat.format(new Date());
            String beaconDate = prefs.getString(BEACON_DATE, null);

            // A missing date takes the same reset as a changed date, which also removes any
            // handling state written before the first stamp.
            if (beaconDate != null) {
                if (!currentDate.equals(beaconDate)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(BEACON_DATE, currentDate);
                    // A null set removes the key, the same as the putString(null) calls beside it,
                    // so the value's earlier stored type does not matter.
                    editor.putStringSet(BEACON_HANDLING, null);
                    editor.putString(BEACON_HANDLED, null);
                    editor.putString(BEACON_GROUP, null);
                    editor.commit();
                }
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(BEACON_DATE, currentDate);
                editor.putStringSet(BEACON_HANDLING, null);
                editor.putString(BEACON_HANDLED, null);
                editor.putString(BEACON_GROUP, null);
                editor.commit();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the date, handling, handled and group values, so the next checkBeaconDate takes its
     * missing-date path and stamps today. The time stamps and both timeouts are kept.
     */
    public void clearBeaconData() {
        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(BEACON_DATE, null);
            editor.putString(BEACON_HANDLING, null);
            editor.putString(BEACON_HANDLED, null);
            editor.putString(BEACON_GROUP, null);
            editor.commit();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes only the in-progress collection; handled uuids and the group remain, so
     * checkBeaconHandled gives the same answers as before.
     */
    public void clearHandlingBeaconData() {
        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(BEACON_HANDLING, null);
            editor.commit();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reports whether uuid is in the JSON collection under BEACON_HANDLING, and reports false when
     * that key is absent. The text is parsed into a HashSet, so contains is an exact string match;
     * for example, ["a","b"] holds "a" but not "A".
     */
    public boolean checkBeaconHandling(String uuid) {
        // A null id reads as already in progress and returns before the lock is taken.
        if (uuid == null) {
            return true;
        }
        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();
            String beacon_handling = prefs.getString(BEACON_HANDLING, null);

            if (beacon_handling != null) {
                Gson gson = new Gson();
                Set<String> beaconHandling = gson.fromJson(beacon_handling, HashSet.class);

                if (beaconHandling.contains(uuid)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Moves uuid from in-progress to handled. It is removed from BEACON_HANDLING if that value
     * exists and added to BEACON_HANDLED if not already there, then BEACON_TIME is stamped; all
     * three go out in one commit under lock. Example: with a handled set holding "a", passing "b"
     * stores a set holding "a" and "b", and passing "a" again leaves the set unchanged but still
     * refreshes the time.
     */
    public void addHandledBeacon(String uuid) {
        if (uuid == null) {
            return;
        }

        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();

            String beacon_handling = prefs.getString(BEACON_HANDLING, null);
            Gson gson = new Gson();
            Set<String> beaconHandlingSet = null;

            // With no in-progress value, beacon_handling stays null, and the later putString(null)
            // keeps the key absent.
            if (beacon_handling != null) {
                beaconHandlingSet = gson.fromJson(beacon_handling, HashSet.class);
                beaconHandlingSet.remove(uuid);
                beacon_handling = gson.toJson(beaconHandlingSet);
            }

            String beaconHandled = prefs.getString(BEACON_HANDLED, null);
            Set<String> beaconHandledSet;

            // The first uuid handled since the last reset starts a new set; with nothing stored,
            // "x" is written as ["x"].
            if (beaconHandled == null) {
                beaconHandledSet = new HashSet<String>();
                beaconHandledSet.add(uuid);
                beaconHandled = gson.toJson(beaconHandledSet);
            } else {
                beaconHandledSet = gson.fromJson(beaconHandled, HashSet.class);

                // A repeated uuid leaves the JSON text as read, but the commit below still
                // rewrites it and refreshes BEACON_TIME.
                if (!beaconHandledSet.contains(uuid)) {
                    beaconHandledSet.add(uuid);
                    beaconHandled = gson.toJson(beaconHandledSet);
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(BEACON_HANDLING, beacon_handling);
            editor.putString(BEACON_HANDLED, beaconHandled);
            // Records when a beacon was last marked handled; getBeaconTime reads it back.
            editor.putLong(BEACON_TIME, System.currentTimeMillis());
            editor.commit();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same steps as addHandledBeacon, but the JSON is decoded as a List, so insertion order is
     * kept and a new uuid is appended; for example, ["a"] plus "b" becomes ["a","b"]. Both
     * variants read and write the same keys as JSON arrays, so either can follow the other.
     */
    public void addHandledBeacon_list(String uuid) {
        if (uuid == null) {
            return;
        }

        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();

            String beacon_handling = prefs.getString(BEACON_HANDLING, null);
            Gson gson = new Gson();
            List<String> beaconHandlingSet = null;

            if (beacon_handling != null) {
                beaconHandlingSet = gson.fromJson(beacon_handling, List.class);
                // uuid is a String, so this is remove(Object), which drops only the first matching
                // entry; if the stored array holds the uuid twice, one copy remains.
                beaconHandlingSet.remove(uuid);
                beacon_handling = gson.toJson(beaconHandlingSet);
            }

            String beaconHandled = prefs.getString(BEACON_HANDLED, null);
            List<String> beaconHandledSet;

            if (beaconHandled == null) {
                beaconHandledSet = new ArrayList<String>();
                beaconHandledSet.add(uuid);
                beaconHandled = gson.toJson(beaconHandledSet);
            } else {
                beaconHandledSet = gson.fromJson(beaconHandled, List.class);
                if (!beaconHandledSet.contains(uuid)) {
                    beaconHandledSet.add(uuid);
                    beaconHandled = gson.toJson(beaconHandledSet);
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(BEACON_HANDLING, beacon_handling);
            editor.putString(BEACON_HANDLED, beaconHandled);
            editor.putLong(BEACON_TIME, System.currentTimeMillis());
            editor.commit();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes both the in-progress and the handled values, as if nothing was handled yet, and
     * restamps BEACON_TIME. The lock is not taken and BEACON_DATE is not changed, so the daily
     * reset in checkBeaconDate is unaffected.
     */
    public void CleanBeaconHandled() {
        SharedPreferences prefs = getSettingsPreference();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(BEACON_HANDLING, null);
        editor.putString(BEACON_HANDLED, null);
        editor.putLong(BEACON_TIME, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Answers whether uuid is in BEACON_HANDLED. A null id gives true without locking and a
     * missing key gives false. After checkBeaconDate starts a new day, or outZone removes the
     * uuid, it returns false for that uuid again.
     */
    public boolean checkBeaconHandled(String uuid) {
        if (uuid == null) {
            return true;
        }

        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();

            String beaconHandled = prefs.getString(BEACON_HANDLED, null);

            if (beaconHandled != null) {
                Gson gson = new Gson();
                Set<String> beaconHandledSet = gson.fromJson(beaconHandled, HashSet.class);

                if (beaconHandledSet.contains(uuid)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }  finally {
            lock.unlock();
        }
    }

    // True only when the same group is seen again within the group timeout; a new group is stored and reported as absent.
    public boolean checkBeaconGroupExist(String groupId) {
        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();
            String beaconGroup = prefs.getString(BEACON_GROUP, null);
            // A stamp of 0 means never stamped. A group set through setBeaconGroup before any
            // check has time 0, so its first matching check returns true rather than expiring.
            long beaconGroupTime = prefs.getLong(BEACON_GROUP_TIME, 0);
            // Read on every call, so a timeout stored by setBeaconGroupTimeout applies from the
            // next check onward.
            int beaconGroupTimeout = prefs.getInt(BEACON_GROUP_TIMEOUT, defaultBeaconGroupTimeout);

            // With a stamp of 0 this is the whole current epoch time in milliseconds, which is why
            // the expiry test below also requires the stamp to be positive.
            long result = System.currentTimeMillis() - beaconGroupTime;
            Log.d(TAG, "zone group duration -> " + result);

            if (beaconGroup != null) {
                if (beaconGroup.equals(groupId)) {
                    // An expired repeat is restamped and returns false, so it starts a new window
                    // as a new group does. Example: last stamp 6 minutes ago with the default
                    // timeout gives 360000 > 300000, so the result is false.
                    if (beaconGroupTime > 0 && result > beaconGroupTimeout) {
                        prefs.edit().putLong(BEACON_GROUP_TIME, System.currentTimeMillis()).commit();
                        return false;
                    } else {
                        // Within the window the stamp is refreshed too, so the window slides. With
                        // the default five-minute timeout, a group seen every four minutes keeps
                        // returning true indefinitely.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong(BEACON_GROUP_TIME, System.currentTimeMillis());
                        editor.commit();
                        return true;
                    }
                } else {
                    // A different group replaces the stored one and starts its own window. The
                    // previous group's id is gone, so returning to it later also counts as new.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(BEACON_GROUP, groupId);
                    editor.putLong(BEACON_GROUP_TIME, System.currentTimeMillis());
                    editor.commit();
                    return false;
                }
            } else {
                // Reached on first use or after a day reset or clearBeaconData removed the group.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(BEACON_GROUP, groupId);
                editor.putLong(BEACON_GROUP_TIME, System.currentTimeMillis());
                editor.commit();
                return false;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forgets uuid entirely by removing it from both the in-progress and handled sets. Afterwards
     * checkBeaconHandling and checkBeaconHandled return false for it, and a later addHandledBeacon
     * records it again. BEACON_TIME is not touched.
     */
    public void outZone(String uuid) {
        if (uuid == null) {
            return;
        }

        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();

            String beacon_handling = prefs.getString(BEACON_HANDLING, null);
            Gson gson = new Gson();
            Set<String> beaconHandlingSet;

            if (beacon_handling != null) {
                beaconHandlingSet = gson.fromJson(beacon_handling, HashSet.class);
                // Re-encodes only when the uuid was present; otherwise the text read from the file
                // is written back unchanged.
                if (beaconHandlingSet.contains(uuid)) {
                    beaconHandlingSet.remove(uuid);
                    beacon_handling = gson.toJson(beaconHandlingSet);
                }
            }

            String beaconHandled = prefs.getString(BEACON_HANDLED, null);
            Set<String> beaconHandledSet;

            if (beaconHandled != null) {
                beaconHandledSet = gson.fromJson(beaconHandled, HashSet.class);

                if (beaconHandledSet.contains(uuid)) {
                    beaconHandledSet.remove(uuid);
                    beaconHandled = gson.toJson(beaconHandledSet);
                }
            }

            // Keys that were absent were read as null, so writing those nulls keeps them absent.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(BEACON_HANDLING, beacon_handling);
            editor.putString(BEACON_HANDLED, beaconHandled);
            editor.commit();
        } finally {
            lock.unlock();
        }
    }

    /**
     * List-decoding counterpart of outZone, which keeps the remaining uuids in their stored order.
     */
    public void outZone_List(String uuid) {
        if (uuid == null) {
            return;
        }

        lock.lock();
        try {
            SharedPreferences prefs = getSettingsPreference();

            String beacon_handling = prefs.getString(BEACON_HANDLING, null);
            Gson gson = new Gson();
            List<String> beaconHandlingSet;

            if (beacon_handling != null) {
                beaconHandlingSet = gson.fromJson(beacon_handling, List.class);
                if (beaconHandlingSet.contains(uuid)) {
                    beaconHandlingSet.remove(uuid);
                    beacon_handling = gson.toJson(beaconHandlingSet);
                }
            }

            String beaconHandled = prefs.getString(BEACON_HANDLED, null);
            List<String> beaconHandledSet;

            if (beaconHandled != null) {
                beaconHandledSet = gson.fromJson(beaconHandled, List.class);
                if (beaconHandledSet.contains(uuid)) {
                    beaconHandledSet.remove(uuid);
                    beaconHandled = gson.toJson(beaconHandledSet);
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(BEACON_HANDLING, beacon_handling);
            editor.putString(BEACON_HANDLED, beaconHandled);
            editor.commit();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads true when absent and also when there is no Context.
     */
    public boolean isShowTutorial() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(IS_SHOW_TUTORIAL, true);
        }
        return true;
    }

    public void setIsShowTutorial(boolean isShowTutorial) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(IS_SHOW_TUTORIAL, isShowTutorial);
            editor.commit();
        }
    }

    /**
     * Stored as an int with no range check; getPushServerType returns 0 when unset, the same as
     * with no Context.
     */
    public void setPushServerType(int type) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PUSH_SERVER_TYPE, type);
            editor.commit();
        }
    }

    public int getPushServerType() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getInt(PUSH_SERVER_TYPE, 0);
        }
        return 0;
    }

    /**
     * Passing null removes the token, and getPushServerToken then returns null, as it does when
     * nothing was ever stored.
     */
    public void setPushServerToken(String token) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PUSH_SERVER_TOKEN, token);
            editor.commit();
        }
    }

    public String getPushServerToken() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(PUSH_SERVER_TOKEN, null);
        }
        return null;
    }

    /**
     * Kept under its own key, apart from the push token; both read back as null when unset.
     */
    public void setBaiduChannelId(String channelId) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(BAIDU_CHANNEL_ID, channelId);
            editor.commit();
        }
    }

    public String getBaiduChannelId() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(BAIDU_CHANNEL_ID, null);
        }
        return null;
    }

    /**
     * An absent key reads as true, but with no Context the answer is false.
     */
    public boolean isPushOn() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(PUSH_ON, true);
        }
        return false;
    }

    public void setPushOn(boolean isOn) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PUSH_ON, isOn);
            editor.commit();
        }
    }

    /**
     * Reads false until setPushOpSuccess(true) is stored.
     */
    public boolean isPushOpSuccess() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(PUSH_OP_SUCCESS, false);
        }
        return false;
    }

    public void setPushOpSuccess(boolean isSuccess) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PUSH_OP_SUCCESS, isSuccess);
            editor.commit();
        }
    }

    /**
     * Reads false when absent; independent of SENT_TOKEN_TO_SERVER.
     */
    public boolean isTokenBindSuccess() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(TOKEN_BIND, false);
        }
        return false;
    }

    public void setTokenBindSuccess(boolean isSuccess) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(TOKEN_BIND, isSuccess);
            editor.commit();
        }
    }

    /**
     * Millisecond timestamp from the last addHandledBeacon, CleanBeaconHandled or setBeaconTime.
     * It is 0 when never set or with no Context, so subtracting it from the current time gives the
     * whole epoch time in milliseconds.
     */
    public long getBeaconTime() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getLong(BEACON_TIME, 0);
        }
        return 0;
    }

    public void setBeaconTime() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(BEACON_TIME, System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Returns 30000 when nothing is stored or there is no Context.
     */
    public int getBeaconTimeout() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getInt(BEACON_TIMEOUT, defaultBeaconTimeout);
        }
        return defaultBeaconTimeout;
    }

    /**
     * Any int is stored as given, including zero or negative values.
     */
    public void setBeaconTimeout(int timeout) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(BEACON_TIMEOUT, timeout);
            editor.commit();
        }
    }

    /**
     * Same key and fallback that checkBeaconGroupExist reads directly.
     */
    public int getBeaconGroupTimeout() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getInt(BEACON_GROUP_TIMEOUT, defaultBeaconGroupTimeout);
        }
        return defaultBeaconGroupTimeout;
    }

    /**
     * A timeout of 0 makes a repeat of the same group expire once a single millisecond has passed
     * since its stamp, so the check returns false.
     */
    public void setBeaconGroupTimeout(int timeout) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(BEACON_GROUP_TIMEOUT, timeout);
            editor.commit();
        }
    }


    /**
     * An absent key reads true; with no Context the answer is false. The dialog flags that follow
     * use the same split.
     */
    public boolean isFirstShowSixStepDialog() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(IS_FIRST_SHOW_SIX_STEP_DIALOG, true);
        }
        return false;
    }

    public void putFirstShowSixStepDialog(boolean isFirstShow) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putBoolean(IS_FIRST_SHOW_SIX_STEP_DIALOG, isFirstShow).commit();
        }
    }


    /**
     * Reads true when absent; putIsShowSessionInvalid writes the same key.
     */
    public boolean isShowSessionInvalid() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(IS_SHOW_SESSION_INVALID, true);
        }
        return false;
    }

    public void putIsShowSessionInvalid(boolean isShow) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putBoolean(IS_SHOW_SESSION_INVALID, isShow).commit();
        }
    }

    /**
     * Reads true when absent; putIsShowARCamera writes the same key.
     */
    public boolean isShowARCameraDialog() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(IS_SHOW_AR_CAMERA_DIALOG, true);
        }
        return false;
    }

    public void putIsShowARCamera(boolean isShow) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putBoolean(IS_SHOW_AR_CAMERA_DIALOG, isShow).commit();
        }
    }

    /**
     * Reads true when absent; putIsShowGameRegisterDialog writes the same key.
     */
    public boolean isShowGameRegisterDialog() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(IS_SHOW_GAME_REGISTER_DIALOG, true);
        }
        return false;
    }

    public void putIsShowGameRegisterDialog(boolean isShow) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putBoolean(IS_SHOW_GAME_REGISTER_DIALOG, isShow).commit();
        }
    }

    /**
     * Stored under IS_SHOW_GFFT_REGISTER_DIALOG; putIsShowGift writes that same key.
     */
    public boolean isShowGiftDialog() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getBoolean(IS_SHOW_GFFT_REGISTER_DIALOG, true);
        }
        return false;
    }

    public void putIsShowGift(boolean isShow) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putBoolean(IS_SHOW_GFFT_REGISTER_DIALOG, isShow).commit();
        }
    }

    private static List<BeaconCardDetail> currentBeaconCardDetails = new ArrayList<>();

    private static BeaconCardDetail currentBeaconCardDetail;

    /**
     * Decodes the JSON under BEACON_DETAIL into a typed list. The anonymous TypeToken subclass
     * keeps the List<BeaconCardDetail> element type, so Gson builds BeaconCardDetail objects
     * rather than maps. Gson returns null for null input, so the result is null both when nothing
     * is stored and when there is no Context.
     */
    public static List<BeaconCardDetail> getCurrentBeaconCardDetails() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            Gson gson = new Gson();
            List<BeaconCardDetail> beaconCardDetails = gson.fromJson(prefs.getString(BEACON_DETAIL, null), new TypeToken<List<BeaconCardDetail>>() {
            }.getType());

            // Reads the key a second time only to log the raw JSON.
            Log.v("dev", "getCurrentBeaconCardDetails:" + prefs.getString(BEACON_DETAIL, null));
            return beaconCardDetails;

        }
        return null;
    }

    /**
     * Static, like the getter, yet still dependent on the Context captured by getInstance. Passing
     * null stores the JSON text null, which the getter decodes back to null.
     */
    public static void setCurrentBeaconCardDetails(List<BeaconCardDetail> _currentBeaconCardDetails) {

        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(BEACON_DETAIL, new Gson().toJson(_currentBeaconCardDetails)).commit();
            Log.v("dev", "setCurrentBeaconCardDetails:" + prefs.getString(BEACON_DETAIL, null));
        }

    }


    /**
     * Same JSON round trip as the card details, for a single BeaconCheckFirstPopUpMessageBean;
     * null when nothing is stored.
     */
    public AppInitConfig.BeaconCheckFirstPopUpMessageBean getGameRule() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            Gson gson = new Gson();
            return gson.fromJson(prefs.getString(GAME_RULE, null), AppInitConfig.BeaconCheckFirstPopUpMessageBean.class);
        }
        return null;
    }

    public void putGameRule(AppInitConfig.BeaconCheckFirstPopUpMessageBean gameRule) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(GAME_RULE, new Gson().toJson(gameRule)).commit();
        }
    }

    /**
     * Falls back to 1 in both cases, unlike the integer counters that fall back to 0.
     */
    public int getARGameTips() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getInt(AR_GAME_TIPS, 1);
        }
        return 1;
    }

    public void setARGameTips(int count) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putInt(AR_GAME_TIPS, count).commit();
        }
    }

    /**
     * Returns 0 when unset and when there is no Context.
     */
    public int getUserCounts() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getInt(USER_COUNT, 0);
        }
        return 0;
    }

    public void setUserCounts(int count) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putInt(USER_COUNT, count).commit();
        }
    }

    /**
     * Coordinates are kept as text; an unset value reads as "" and no Context gives null.
     */
    public String getLatitude() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(LATITUDE, "");
        }
        return null;
    }

    public void putLatitude(String latitude) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LATITUDE, latitude).commit();
        }
    }

    public String getLongitude() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(LONGITUDE, "");
        }
        return null;
    }

    public void putLongitude(String longitude) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(LONGITUDE, longitude).commit();
        }
    }

    /**
     * Returns the formatted text written by putVersesSaveTime, not a Date; "" when unset.
     */
    public String getVersesSaveTime() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getString(VERSES_SAVE_TIME, "");
        }
        return null;
    }

    /**
     * The pattern has only year, month and day fields, so the time of day is dropped and two saves
     * on the same day store equal text.
     */
    public void putVersesSaveTime(Date versesSaveTime) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putString(VERSES_SAVE_TIME, Utils.dateToString(versesSaveTime, "yyyy年MM月dd日")).commit();
        }
    }

    /**
     * Chooses the HK or CN key set from getLang at read time, so verses saved under one language
     * are not seen after switching to the other. Indexes 0 to 2 map to the three items; any other
     * index, or no Context, returns "". Example: with language "zh_CN", index 1 reads
     * VERSES_ITEM_2_CN.
     */
    public String getVerses(int index) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            if (!getLang().equals("zh_CN")) {
                switch (index) {
                    case 0:
                        return prefs.getString(VERSES_ITEM_1_HK, "");
                    case 1:
                        return prefs.getString(VERSES_ITEM_2_HK, "");
                    case 2:
                        return prefs.getString(VERSES_ITEM_3_HK, "");
                }
            } else {
                switch (index) {
                    case 0:
                        return prefs.getString(VERSES_ITEM_1_CN, "");
                    case 1:
                        return prefs.getString(VERSES_ITEM_2_CN, "");
                    case 2:
                        return prefs.getString(VERSES_ITEM_3_CN, "");
                }
            }
        }
        return "";
    }

    /**
     * Stores up to three verse texts for the current language only; the other language's list is
     * ignored, and items past index 2 fall through the switch. A shorter list leaves the remaining
     * keys with earlier content. Each item uses apply, which queues the disk write instead of
     * blocking.
     */
    public void saveVerses(VersesObject verses) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            if (!getLang().equals("zh_CN")) {
                List<Verses> listHK = verses.getZh_HK();
                for (int i = 0; i < listHK.size(); i++) {
                    switch (i) {
                        case 0:
                            prefs.edit().putString(VERSES_ITEM_1_HK, listHK.get(i).getContent()).apply();
                            break;
                        case 1:
                            prefs.edit().putString(VERSES_ITEM_2_HK, listHK.get(i).getContent()).apply();
                            break;
                        case 2:
                            prefs.edit().putString(VERSES_ITEM_3_HK, listHK.get(i).getContent()).apply();
                            break;
                    }
                }
            } else {
                List<Verses> listCN = verses.getZh_CN();
                for (int i = 0; i < listCN.size(); i++) {
                    switch (i) {
                        case 0:
                            prefs.edit().putString(VERSES_ITEM_1_CN, listCN.get(i).getContent()).apply();
                            break;
                        case 1:
                            prefs.edit().putString(VERSES_ITEM_2_CN, listCN.get(i).getContent()).apply();
                            break;
                        case 2:
                            prefs.edit().putString(VERSES_ITEM_3_CN, listCN.get(i).getContent()).apply();
                            break;
                    }
                }
            }
        }
    }

    /**
     * An int widened to long when passed to getLong.
     */
    private static final int defaultInboxCount = 0;

    /**
     * Boxed so the no-Context case can return null, while a missing key returns 0.
     */
    public Long getCountUserInbox() {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            return prefs.getLong(INBOXCOUNT, defaultInboxCount);
        }
        return null;
    }

    /**
     * putLong takes a primitive, so the argument is unboxed and must be non-null.
     */
    public void putCountUserInbox(Long countUserInbox) {
        SharedPreferences prefs = getSettingsPreference();
        if (prefs != null) {
            prefs.edit().putLong(INBOXCOUNT, countUserInbox).commit();
        }
    }

    /**
     * Returns the BAIDU_DEVICE_TYPE constant without reading preferences.
     */
    public String getBaiduDeviceType() {
        return BAIDU_DEVICE_TYPE;
    }

    /**
     * These keys share the "settings" file with those at the top. Changing any key string makes
     * values stored under the old text unreachable.
     */
    private static final String AR_GAME_TIPS = "ar_game_tips";

    private static final String GAME_RULE = "game_rule";

    private static final String BEACON_DETAIL = "beacon_detail";

    private static final String IS_SHOW_GFFT_REGISTER_DIALOG = "is_show_gift_register_dialog";

    private static final String IS_SHOW_GAME_REGISTER_DIALOG = "is_show_game_register_dialog";

    private static final String IS_SHOW_AR_CAMERA_DIALOG = "is_show_ar_camera_dialog";

    private static final String IS_SHOW_SESSION_INVALID = "is_show_session_invalid";

    private static final String TOKEN_BIND = "token_bind";

    private static final String IS_SHOW_TUTORIAL = "is_show_tutorial";

    private static final String PUSH_SERVER_TYPE = "push_server_type";

    private static final String PUSH_SERVER_TOKEN = "push_server_token";

    private static final String BAIDU_CHANNEL_ID = "baidu_channel_id";

    private static final String PUSH_ON = "push_on";

    private static final String PUSH_OP_SUCCESS = "push_op_success";

    private static final String IS_FIRST_SHOW_SIX_STEP_DIALOG = "is_first_show_six_step_dialog";

    private static final String BEACON_TIME = "beacon_time";

    private static final String BEACON_TIMEOUT = "beacon_timeout";

    /**
     * Written only by checkBeaconGroupExist; neither checkBeaconDate nor clearBeaconData removes
     * it, so it survives a day reset.
     */
    private static final String BEACON_GROUP_TIME = "beacon_group_time";

    private static final String BEACON_GROUP_TIMEOUT = "beacon_group_timeout";

    private static final String USER_STEP = "user_step";

    private static final String USER_COUNT = "user_count";

    private static final String VERSES_ITEM_1_HK = "verses_item_1_hk";

    private static final String VERSES_ITEM_2_HK = "verses_item_2_hk";

    private static final String VERSES_ITEM_3_HK = "verses_item_3_hk";

    private static final String VERSES_ITEM_1_CN = "verses_item_1_cn";

    private static final String VERSES_ITEM_2_CN = "verses_item_2_cn";

    private static final String VERSES_ITEM_3_CN = "verses_item_3_cn";

    private static final String VERSES_SAVE_TIME = "verses_save_time";

    private static final String LATITUDE = "latitude";

    private static final String LONGITUDE = "longitude";

    /**
     * Mixed-case, unlike the snake_case keys around it; the exact spelling is what is stored.
     */
    private static final String INBOXCOUNT = "inboxCount";

    /**
     * Fixed strings returned by getDeviceType and getBaiduDeviceType rather than values kept in
     * the file.
     */
    private static final String DEVICE_TYPE = "2";

    private static final String BAIDU_DEVICE_TYPE = "3";
}

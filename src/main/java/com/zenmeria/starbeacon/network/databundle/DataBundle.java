/*
 * Keeps the app-wide set of UUID records. They are loaded at construction from a serialized file
 * cache and refreshed from a server. refresh runs fetchUuids on a new thread; a 200 response is
 * merged into uuidsById, written back to the cache with its Last-Modified value and regrouped by
 * encryption mode, and then a DATA_BUNDLE_DID_REFRESH broadcast is sent. Both maps are shared
 * between that thread and the synchronized lookup methods. The fallback URL is built from baseUrl,
 * serverName and projectCode, so their setters matter when the bundled configuration gives no
 * usable uuids URL.
 */
package com.zenmeria.starbeacon.network.databundle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenmeria.starbeacon.common.Base;
import com.zenmeria.starbeacon.network.databundle.device.UUID;
import com.zenmeria.starbeacon.network.databundle.response.UUIDListResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class DataBundle extends Base {
    /**
     * Broadcast action sent each time a refresh ends, whether the fetch succeeded or failed.
     */
    public static final String DATA_BUNDLE_DID_REFRESH = "com.zenmeria.starbeacon.databundle.DATA_BUNDLE_DID_REFRESH";
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public final Object serverResponse = null;
    /**
     * the singleton instance of the data bundle
     */
    private static DataBundle sharedInstance;
    /**
     * Starts empty; the fallback URL in fetchUuids resolves against it, so it has to be set before
     * a refresh that needs the fallback.
     */
    private String baseUrl = "";
    private String projectCode = "";
    private String serverName = "app";
    private String userAgent;
    protected Context context;

    /**
     * Set by refresh and cleared when the fetch terminates or the error handler runs; while it is
     * set, further refresh calls do nothing.
     */
    public boolean requesting = false;

    private OkHttpClient httpClient;
    private Gson gson = null;
    private List<String> cachedKeys = null;

    /**
     * Main store, keyed by UUID identifier, persisted as "network_uuids.cache". Entries are
     * updated in place and never removed.
     */
    private Map<Long, UUID> uuidsById;
    /**
     * Derived from uuidsById by rebuildEncryptionModeIndex and rebuilt after every change, never
     * edited on its own.
     */
    private Map<Integer, List<UUID>> encryptionModeUuids = new HashMap<>();

    private DataBundle(Context context) {
        super(context);
        this.context = context;

        // use default httpClient
        this.httpClient = new OkHttpClient();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        gson = builder.create();

        // A missing or unreadable cache file gives null, and the bundle then starts empty. The
        // index is built only when there is cached data, because an empty map gives an empty
        // index.
        uuidsById = readCache("network_uuids");
        if (uuidsById == null) {
            uuidsById = new HashMap<>();
        } else {
            rebuildEncryptionModeIndex();
        }

        // user agent
        String app_name = context.getApplicationContext().getPackageName();
        // Stays null when the package lookup fails, and String.format then writes "null" as the
        // version.
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(app_name, 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String os_version = "unknown";
        if (Build.VERSION.RELEASE == null)
            os_version = "unknown";
        else
            os_version = "Android " + Build.VERSION.RELEASE;
        String device_info = "unknown";
        String manufacturer, model;
        if (Build.MANUFACTURER == null)
            manufacturer = "unknown";
        else
            manufacturer = Build.MANUFACTURER;
        if (Build.MODEL == null)
            model = "unknown";
        else
            model = Build.MODEL;
        device_info = manufacturer + "/" + model;

        // Example result: "com.example.app/1.2 (Android; Android 9; Maker/Model)".
        userAgent = String.format("%s/%s (Android; %s; %s)", app_name, version, os_version, device_info);
    }

    /**
     * Blocking fetch wrapped in a cold Observable. Nothing runs until refresh subscribes it on a
     * new thread, and it emits the raw Response.
     */
    private Observable fetchUuids() {
        return Observable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                HttpUrl uuidsUrl = null;
                try {
                    // Reads "uuidsUrl" from the bundled raw configuration. Any failure, including
                    // a missing resource, missing key, empty value or unparsable URL, lands in the
                    // catch below.
                    String jsonString = IOUtils.toString(context.getResources().openRawResource(R.raw.starbeacon_configuration), Charset.defaultCharset());
                    JSONObject obj = new JSONObject(jsonString);
                    String uuidUrlString = obj.getString("uuidsUrl");
                    if (TextUtils.isEmpty(uuidUrlString)) {
                        throw new Exception("uuids URL is not found");
                    } else {
                        uuidsUrl = HttpUrl.parse(uuidUrlString);
                        if (uuidsUrl == null) {
                            throw new Exception("uuids URL format issue");
                        }
                    }
                } catch (Exception e) {
                    // The fallback path follows relative-URL rules, so "api/app/P1/uuids" replaces
                    // the last segment of a baseUrl that lacks a trailing slash.
                    uuidsUrl = HttpUrl.parse(baseUrl)
                            .resolve("api/" + serverName + "/" + projectCode + "/uuids");
                }

                Request getUUIDsRequest = new Request.Builder()
                        .url(uuidsUrl)
                        .get()
                        .addHeader("If-Modified-Since", readLastModified("network_uuids"))
                        .addHeader("User-Agent", userAgent)
                        .build();

                Response response = httpClient.newCall(getUUIDsRequest).execute();

                // Only a 200 changes state. Any other code, such as 304 Not Modified, leaves the
                // maps and the cache file as they were.
                if (response.code() == 200) {
                    String content = response.body().string();
                    UUID[] uuids = null;
                    // Accepts either a bare JSON array of UUIDs or an object wrapped as
                    // UUIDListResponse, telling them apart by the first character.
                    if (content.charAt(0) == '[') {
                        uuids = gson.fromJson(content, UUID[].class);
                    } else {
                        UUIDListResponse payload = gson.fromJson(content, UUIDListResponse.class);
                        uuids = payload.getUuids();
                    }
                    // The maps are changed under the bundle's lock, which the lookups hold too.
                    synchronized (DataBundle.this) {
                        if (uuids != null) {
                            for (UUID uuid : uuids) {
                                // Known ids are updated through copy, so UUID objects already
                                // handed out by the lookup methods see the new values. Ids absent
                                // from the response stay in the map.
                                if (uuidsById.containsKey(uuid.getIdentifier())) {
                                    uuidsById.get(uuid.getIdentifier()).copy(uuid);
                                } else {
                                    uuidsById.put(uuid.getIdentifier(), uuid);
                                }
                            }
                        }
                        String lastModified = response.headers().get("Last-Modified");
                        // Without a Last-Modified header the merged data is kept in memory only,
                        // and the next start loads the older cache file.
                        if (!TextUtils.isEmpty(lastModified)) {
                            writeCache(uuidsById, "network_uuids", lastModified);
                        }
                        rebuildEncryptionModeIndex();
                    }
                }
                // refresh ignores the result; it is returned only to give the Observable something
                // to emit.
                return response;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T readCache(String filename) {
        T cache = null;
        try {
            FileInputStream in = context.openFileInput(filename + ".cache");
            cache = ((Cache<T>) new ObjectInputStream(in).readObject()).getObject();
            in.close();
        } catch (IOException | ClassNotFoundException e1) {
        }

        return cache;
    }

    /**
     * Replaces any earlier file of that name, in app-private storage, with a Cache holding the
     * data and its Last-Modified value. Returns false when writing fails.
     */
    private <T> boolean writeCache(T data, String fileName, String lastModifiedString) {
        Cache<T> cache = new Cache<T>(lastModifiedString, data);
        boolean writeSuccess = true;
        try {
            FileOutputStream out = context.openFileOutput(fileName + ".cache", Context.MODE_PRIVATE);
            new ObjectOutputStream(out).writeObject(cache);
            out.close();
        } catch (IOException e) {
            writeSuccess = false;
        }

        return writeSuccess;
    }

    /**
     * Deserializes the whole cached object to read only its header value, and returns "" when the
     * file is missing or cannot be read.
     */
    private <T> String readLastModified(String filename) {
        String lastModifiedString = "";
        try {
            FileInputStream in = context.openFileInput(filename + ".cache");
            lastModifiedString = ((Cache<T>) new ObjectInputStream(in).readObject()).getLastModified();
            in.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return lastModifiedString;
    }

    /**
     * Clears the index and groups every stored UUID by its encryption mode. Example: ids 1 (mode
     * 0), 2 (mode 1) and 3 (mode 1) give {0: [1], 1: [2, 3]}, with order inside each list
     * following HashMap iteration. Each call builds new lists, so lists already returned keep
     * their old membership.
     */
    private void rebuildEncryptionModeIndex() {
        encryptionModeUuids.clear();
        for (Map.Entry<Long, UUID> uuidEntry : uuidsById.entrySet()) {
            List<UUID> list = null;
            if (encryptionModeUuids.containsKey(uuidEntry.getValue().getEncryptionMode())) {
                list = encryptionModeUuids.get(uuidEntry.getValue().getEncryptionMode());
            } else {
                list = new ArrayList<>();
                encryptionModeUuids.put(uuidEntry.getValue().getEncryptionMode(), list);
            }
            list.add(uuidEntry.getValue());
        }
    }

    /**
     * The instance is built with the Context from the first call; later calls ignore their
     * argument.
     */
    public static DataBundle getSharedDataBundle(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new DataBundle(context);
        }
        return sharedInstance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Returns a copy of the key set, taken under the lock a refresh holds while it rebuilds.
     */
    public synchronized Set<Integer> getSupportedEncryptionMode() {
        return new HashSet<>(encryptionModeUuids.keySet());
    }

    /**
     * Returns the index's own list rather than a copy, or null for a mode no stored UUID uses.
     */
    public synchronized List<UUID> getUUIDByEncryptionMode(int encryptionMode) {
        if (encryptionModeUuids.containsKey(encryptionMode)) {
            return encryptionModeUuids.get(encryptionMode);
        }
        return null;
    }

    /**
     * Returns the stored instance itself, so later merges from fetchUuids update it in place.
     */
    public synchronized UUID getUUIDByIdentifier(long uuidId) {
        if (uuidsById.containsKey(uuidId)) {
            return uuidsById.get(uuidId);
        }
        return null;
    }

    /**
     * The copy is a new list, but its elements are the stored UUID objects.
     */
    public synchronized Collection<UUID> getUUIDList() {
        return new ArrayList<>(uuidsById.values());
    }

    /**
     * refresh the data from server
     */
    public void refresh() {
        if (requesting) {
            return;
        }
        requesting = true;
        // zip over one source just runs the fetch on a new thread; its result is passed on
        // unused.
        Observable.zip(
                Collections.<Observable<Object>>singletonList(fetchUuids().subscribeOn(Schedulers.newThread())),
                new Function<Object[], Object>() {
                    @Override
                    public Object apply(Object[] objects) throws Exception {
                        return objects;
                    }
                }
        ).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                Log.d("DataBundle", "@@did doOnTerminate");
                requesting = false;
                Intent intent = new Intent();
                intent.setAction(DATA_BUNDLE_DID_REFRESH);
                context.sendBroadcast(intent);
            }
        }).subscribe();
        // Installs a process-wide RxJava error handler, which receives errors from this
        // subscription because subscribe() has no error callback. It also clears the flag and
        // broadcasts.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("DataBundle", throwable.getMessage());
                requesting = false;
                Intent intent = new Intent();
                intent.setAction(DATA_BUNDLE_DID_REFRESH);
                context.sendBroadcast(intent);
            }
        });
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setProjectCode(String projectNo) {
        this.projectCode = projectNo;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}

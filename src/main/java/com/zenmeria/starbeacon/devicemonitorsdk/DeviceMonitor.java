/*
 * Runs a monitoring session for known devices. startSession fetches the device and UUID lists for
 * a project, filtered by site or by package, chooses a beacon decoder per UUID, and then ranges
 * those UUIDs through a BeaconManager. Each ranged beacon whose UID matches a device profile is
 * reported to the notifier once per session. stopSession hands over the map of reported profiles
 * and then clears it. The running flag pairs startBeaconManager with stopBeaconManager so that
 * neither acts twice in a row.
 */
package com.zenmeria.starbeacon.devicemonitorsdk;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.beaconsdk.BeaconManager;
import com.zenmeria.starbeacon.beaconsdk.BeaconManagerError;
import com.zenmeria.starbeacon.beaconsdk.BeaconManagerNotifier;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDefaultDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving.FPEDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.RemoteDecoder;
import com.zenmeria.starbeacon.devicemonitorsdk.datamodel.Device;
import com.zenmeria.starbeacon.devicemonitorsdk.datamodel.DeviceProfile;
import com.zenmeria.starbeacon.devicemonitorsdk.datamodel.MonitorInfoResponse;
import com.zenmeria.starbeacon.devicemonitorsdk.datamodel.UUID;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.altbeacon.beacon.Identifier;
import org.apache.commons.collections4.map.HashedMap;

public class DeviceMonitor implements BeaconManagerNotifier{
    private BeaconManager beaconManager;
    private Gson gson = null;
    private static DeviceMonitor sharedInstance;
    private ArrayList<Device> deviceList;
    private ArrayList<UUID> uuidList;
    private String decryptionKey;
    private OkHttpClient client = new OkHttpClient();
    private boolean running = false;

    /**
     * Keyed by profile UID, it also serves as the once-per-session filter in didRangeBeacons.
     */
    private Map<Long, DeviceProfile> reportedProfileMap;

    public String baseUrl;
    private final String TAG = "DeviceMonitor";

    /**
     * Optional; every callback site checks it for null first.
     */
    public DeviceMonitorNotifier notifier;

    private DeviceMonitor(Context context) {
        beaconManager = new BeaconManager(context);
        reportedProfileMap = new HashedMap<>();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates in the monitor info JSON are parsed with this pattern, which has millisecond
        // precision and a numeric zone offset.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        gson = gsonBuilder.create();
    }

    public static DeviceMonitor getSharedInstance(Context context) {
        if(sharedInstance == null) {
            sharedInstance = new DeviceMonitor(context);
        }
        return sharedInstance;
    }

    public void setDecryptionKey(String key) {
        decryptionKey = key;
    }

    public void startSessionWithSiteId(String projectId, int siteId) {
        // The site id is sent as text, so 12 becomes "12".
        startSession(projectId, "site_id", siteId+"");
    }

    public void startSessionWithPackageId(String projectId, String packageId) {
        startSession(projectId, "package_id", packageId);
    }

    private void startSession(String projectId, String filterType, String filterValue)  {
        // The lists are reset before any check, so the getters return empty lists even when the
        // URL is unusable and no request goes out.
        deviceList = new ArrayList<Device>();
        uuidList = new ArrayList<UUID>();
        if (running) Log.d(TAG, "please stop current session before starting another session");

        if (baseUrl == null) {
            Log.d(TAG, "baseUrl must be set before starting session");
            return;
        }

        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url == null) {
            Log.d(TAG, "base url not valid!");
            return;
        }
        // This follows standard relative resolution: a base ending in a slash keeps its last path
        // segment, while one without a trailing slash has that segment replaced.
        url = url.resolve("projects/" + projectId + "/monitor_sdk/device_info?"+filterType+"=" + filterValue);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are logged only when a notifier is set.
                if (notifier != null) {
                    notifier.onMonitorInfoError(0); // zero indicate network error
                    Log.e(BeaconDecoder.class.toString(), e.getMessage());
                }
                return;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success; any other status is passed to the notifier
                // as-is.
                if (response.code() == 200) {
                    String resp = response.body().string();
                    MonitorInfoResponse monitorInfoResponse = gson.fromJson(resp, MonitorInfoResponse.class);
                    uuidList = monitorInfoResponse.getUuidList();
                    deviceList = monitorInfoResponse.getDeviceList();

                    BeaconDefaultDecoder beaconDecoder = new BeaconDefaultDecoder(beaconManager.getApplicationContext());
                    // Each pass calls setBeaconDecoder and replaces the previous decoder, so the
                    // decoder chosen for the last UUID in the list is the one in effect.
                    for (UUID uuid : uuidList) {
                        // A non-empty endpoint selects RemoteDecoder. Otherwise, a key plus a mode
                        // above 0 selects FPEDecoder, and anything else gets the default decoder.
                        if (uuid.getEndpoint() == null || uuid.getEndpoint().length() <= 0) {
                            if (decryptionKey != null && uuid.getEncryptionMode() > 0) {
                                // The 16-bit mode maps to 16-bit UIDs and every higher mode to
                                // 24-bit UIDs.
                                FPEDecoder fpeDecoder = new FPEDecoder(decryptionKey,
                                        uuid.getEncryptionMode() == UUID.EncryptionMode16BitFPE ? FPEDecoder.UID_TYPE_16BITS : FPEDecoder.UID_TYPE_24BITS, beaconManager.getApplicationContext());
                                beaconManager.setBeaconDecoder(fpeDecoder); //only consider one SIGNAL DECODER
                            } else {
                                Log.d(TAG, "Warning: UUID "+uuid.getUUIDString()+" does not have corresponding decoder");
                                beaconManager.setBeaconDecoder(beaconDecoder);
                            }
                        } else {
                            RemoteDecoder remoteDecoder = new RemoteDecoder(uuid.getEndpoint());
                            beaconManager.setBeaconDecoder(remoteDecoder);
                        }
                    }

                    if (notifier != null) {
                        notifier.onMonitorInfoReceived();
                    }

                    // Ranging starts only after the decoders are set and the notifier has been
                    // told that the info arrived.
                    startBeaconManager();
                } else {
                    if (notifier != null) {
                        notifier.onMonitorInfoError(response.code());
                    }
                }
            }
        });
        // Runs right after the request is queued, so onSessionStart normally comes before the
        // response callbacks.
        if (notifier != null) {
            notifier.onSessionStart();
        }
    }

    public void restartSession() {
        // A restart needs an earlier session that loaded non-empty lists and no monitor currently
        // running. Because running is false here, stopBeaconManager does nothing and only the
        // start takes effect.
        if (running || uuidList == null || uuidList.size() <=0 || deviceList == null || deviceList.size() <= 0) {
            return;
        }

        stopBeaconManager();
        startBeaconManager();
        if (notifier != null) {
            notifier.onSessionStart();
        }
    }

    public void stopSession() {
        // The notifier receives the map itself, which is cleared right after the callback, so a
        // listener that keeps it must copy it.
        if (running) {
            stopBeaconManager();

            if (notifier != null) {
                notifier.onSessionStop(reportedProfileMap);
            }

            reportedProfileMap.clear();
        }
    }

    protected void startBeaconManager() {
        if (running) {
            return;
        }

        if (uuidList == null || uuidList.size() <= 0) {
            Log.d(TAG, "Please obtain uuid list via startSession before starting beacon manager");
            return;
        }

        running = true;
        List<Identifier> uuidIdentifierList = new ArrayList<>();
        for (UUID uuid : uuidList) {
            // Each UUID string must parse as a java.util.UUID; UUID.fromString throws on a
            // malformed one.
            uuidIdentifierList.add(Identifier.fromUuid(java.util.UUID.fromString(uuid.getUUIDString())));
        }
        // Passing this as the notifier routes ranging results to didRangeBeacons.
        beaconManager.startUpdate(uuidIdentifierList, this);

        if (notifier != null) {
            notifier.onMonitorStart();
        }
    }

    protected void stopBeaconManager() {
        if (running) {
            beaconManager.stopUpdate();
            running = false;

            if (notifier != null) {
                notifier.onMonitorStop();
            }
        }
    }

    public ArrayList<Device> getDeviceList() {
        return deviceList;
    }

    public ArrayList<UUID> getUuidList() {
        return uuidList;
    }

    @Override
    public void didRangeBeacons(Collection<Beacon> rangedBeacons) {
        ArrayList<Pair<Device, Beacon>> reportedBeacons = new ArrayList<>();
        for (Beacon beacon : rangedBeacons) {
            // A UID already in the reported map is skipped for the rest of the session.
            if (reportedProfileMap.get(beacon.getUID()) != null) {
                continue; // skip this device as it has been reported
            }

            boolean found = false;
            // Searches every profile of every device in list order; the first match wins and both
            // loops exit. If two devices both hold a profile with UID 7, only the first is paired.
            for (Device device : deviceList) {
                for (DeviceProfile profile : device.getDeviceProfiles()) {
                    if (profile.getUid() == beacon.getUID()) {
                        reportedBeacons.add(new Pair<>(device, beacon));
                        reportedProfileMap.put(profile.getUid(), profile);
                        found = true;
                        break;
                    }
                }
                if (found) break;
            }
        }

        // The notifier gets at most one batch per ranging callback, and only when that batch is
        // non-empty.
        if (notifier != null && reportedBeacons.size() > 0) {
            notifier.onBeaconReported(reportedBeacons);
        }
    }

    @Override
    public void didChangeBluetoothPoweredState(boolean on) {

    }

    @Override
    public void didError(BeaconManagerError error) {

    }
}

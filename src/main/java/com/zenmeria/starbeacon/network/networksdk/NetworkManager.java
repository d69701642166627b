/*
 * Turns raw beacon ranging results into per-device signals and coverage events for one
 * NetworkCallback. BeaconManager hands ranged beacons to didRangeBeacons, which buffers them in
 * pendingBeacons. A main-looper Handler then runs updateSignals every updateIntervalMillis. Each
 * tick filters the buffer against the registered UUID/uid map, folds samples into NetworkSignal
 * moving averages, and fires enter, move and coverage events. Each NetworkSignal runs its own
 * timeout; when it fires the signal is dropped, and once none remain a coverage-exit countdown
 * starts. Register devices before startProximityUpdate, because the ranging identifiers are built
 * from the map at that call.
 */
package com.zenmeria.starbeacon.network.networksdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;
import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.beaconsdk.BeaconManager;
import com.zenmeria.starbeacon.beaconsdk.BeaconManagerError;
import com.zenmeria.starbeacon.beaconsdk.BeaconManagerNotifier;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.AzureADManager;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.RemoteDecoder;
import com.zenmeria.starbeacon.common.Base;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.altbeacon.beacon.Identifier;

public class NetworkManager extends Base implements BeaconManagerNotifier {
    private BeaconManager beaconManager;
    /**
     * Beacons ranged since the last tick. collectSignals and buildBeaconAnalytics read it, and
     * updateSignals clears it at the end; repeats collapse only as far as Beacon's equals and
     * hashCode allow.
     */
    private Set<Beacon> pendingBeacons = new HashSet<>();
    private NetworkCallback callback;
    private boolean debuggable;
    /**
     * Digit for each 5-bit value: 0-9, then A-V for 10-31.
     */
    private static String[] base32Alphabet = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V"};
    private static NetworkManager sharedManager;
    /**
     * Signals currently in range. NetworkSignal equality is uuid plus uid, so a device has at most
     * one entry once added.
     */
    private Set<NetworkSignal> activeSignals = new HashSet<>();
    /**
     * Region UUID to the uids accepted under it. An empty list accepts every uid under that UUID;
     * see isRegisteredBeacon.
     */
    private Map<java.util.UUID, List<Long>> registeredDevices = new HashMap<>();
    private long proximityStartTime = -1;
    private LocationManager locationManager = null;
    private Gson gson = new Gson();
    /**
     * Nearest signal as of the last tick. updateSignals compares it by reference to detect a
     * change of nearest device.
     */
    private NetworkSignal triggerSignal = null;
    /**
     * Given only to signals created afterwards; existing signals keep the size they were built
     * with.
     */
    private int movingAverageSampleSize = 4;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int updateIntervalMillis = 1000;
    /**
     * This field and lastLostSignal are set when the last active signal times out. Any new signal
     * or a coverage exit clears them.
     */
    private long lastSignalLostTime;
    private NetworkSignal lastLostSignal;

    /**
     * Reposts itself after each run, so updates repeat until stopProximityUpdate removes it.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateSignals();
            handler.postDelayed(this, updateIntervalMillis);
        }
    };

    /**
     * Fires when a signal has had no sample for its timeout. Only when this leaves the set empty
     * is the loss time recorded, which starts the coverage-exit countdown.
     */
    private NetworkSignal.SignalTimeoutCallback signalTimeoutCallback = new NetworkSignal.SignalTimeoutCallback() {
        @Override
        public void onTimeout(NetworkSignal signal) {
            activeSignals.remove(signal);
            notifyExitRegion(signal);
            if (activeSignals.size() == 0) {
                lastLostSignal = signal;
                lastSignalLostTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Coverage exit is measured from the last sample. With the defaults, the signal's own 12000 ms
     * timeout is followed by updateSignals waiting 30000 - 12000 = 18000 ms more, so exit comes
     * about 30000 ms after the last sample.
     */
    private int timeout = 12000;
    private int coverageExitTimeout = 30000;
    private boolean duplicateCheck = true;

    private Location lastLocation = null;
    private Context context = null;
    /**
     * Keeps enterProximityCoverage to once per coverage visit; exitProximityCoverage resets it.
     */
    private boolean proximityEntered = false;

    /**
     * warning that the current device does not support gps, bluetooth, couldn't proceed with ranging
     */
    public static final int ErrorUnsupported = 1;
    /**
     * error that informs that current uuid set is invalid
     */
    public static final int ErrorInvalidUUID = 0;
    /**
     * error that informs remote decoder has unauthorized the app
     */
    public static final int ErrorUnauthorized = 2;
    /**
     * error code that informs an unknown type of beacon is detected
     */
    public static final int ErrorTypeUnknown = 3;

    /**
     * Wires a BeaconManager to a remote decoder, logs a launch analytics event, and primes
     * lastLocation. It is private, so callers go through getSharedManager.
     */
    private NetworkManager(Context context) {
        super(context);
        this.context = context;
        beaconManager = new BeaconManager(context);
        RemoteDecoder remoteDecoder = new RemoteDecoder(new AzureADManager(context));
        remoteDecoder.setContext(context);
        beaconManager.setBeaconDecoder(remoteDecoder);

        Map<String, Object> milestoneEvent = new HashMap<>();
        milestoneEvent.put("module", "SBNNetworkSDK");
        milestoneEvent.put("module_version", "1.0.19");
        AnalyticsManager.logEvent("ALL_Launch", milestoneEvent);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        updateLastLocation();
    }

    /**
     * Creates the instance on first call; later calls return it and ignore their context argument.
     */
    public static NetworkManager getSharedManager(Context context) {
        if (sharedManager == null) {
            sharedManager = new NetworkManager(context);
        }
        return sharedManager;
    }

    public BeaconManager getBeaconManager() {
        return beaconManager;
    }

    public NetworkCallback getCallback() {
        return callback;
    }

    @Override
    public void didChangeBluetoothPoweredState(boolean powered) {
    }

    @Override
    public void didError(BeaconManagerError err) {
    }

    /**
     * Only buffers the results; signals and callbacks are handled on the next updateSignals tick.
     */
    @Override
    public void didRangeBeacons(Collection<Beacon> beacons) {
        pendingBeacons.addAll(beacons);
        for (Beacon beacon : beacons) {
            Logger.d("didRangeBeacons, uid: " + beacon.getUID() + ", rssi: " + beacon.getRssi() + ", distance: " + beacon.getDistance());
        }
    }

    public int getMovingAverageSampleSize() {
        return movingAverageSampleSize;
    }

    /**
     * Registers the UUID with an empty list, meaning any uid. If uids are already listed, they are
     * kept.
     */
    public void registerDevice(java.util.UUID uuid) {
        if (!registeredDevices.containsKey(uuid)) {
            registeredDevices.put(uuid, new ArrayList<Long>());
        }
    }

    /**
     * Appends uid; calling twice adds it twice. Adding a uid to a UUID registered with an empty
     * list narrows it from any uid to only the listed ones.
     */
    public void registerDevice(java.util.UUID uuid, long uid) {
        if (!registeredDevices.containsKey(uuid)) {
            registeredDevices.put(uuid, new ArrayList<Long>());
        }
        List<Long> uids = registeredDevices.get(uuid);
        if (uids == null) {
            uids = new ArrayList<>();
            registeredDevices.put(uuid, uids);
        }
        uids.add(uid);
    }

    public void setCallback(NetworkCallback callback) {
        this.callback = callback;
    }

    public void setCoverageExitTimeout(int coverageExitTimeout) {
        this.coverageExitTimeout = coverageExitTimeout;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public void setDuplicateCheck(boolean duplicateCheck) {
        this.duplicateCheck = duplicateCheck;
    }

    /**
     * Affects only signals created after this call.
     */
    public void setMovingAverageSampleSize(int sampleSize) {
        this.movingAverageSampleSize = sampleSize;
    }

    /**
     * New signals take this interval; existing signals keep theirs. The coverage-exit check in
     * updateSignals reads the current value each tick.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * UUIDs registered after this call reach the uid filter at once but are not passed to
     * BeaconManager until this runs again.
     */
    public void startProximityUpdate() {
        proximityStartTime = System.currentTimeMillis();

        List<Identifier> identifiers = new ArrayList<>();
        for (java.util.UUID uuid : registeredDevices.keySet()) {
            identifiers.add(Identifier.fromUuid(uuid));
        }

        beaconManager.startUpdate(identifiers, this);
        // Removing first stops repeated starts from stacking a second update loop.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, updateIntervalMillis);
    }

    /**
     * Drops active signals without exit callbacks. triggerSignal, proximityEntered and
     * lastLostSignal keep their values.
     */
    public void stopProximityUpdate() {
        handler.removeCallbacks(updateRunnable);
        beaconManager.stopUpdate();
        activeSignals.clear();
    }

    public void unregisterAllDevice() {
        registeredDevices.clear();
    }

    /**
     * uids.remove(uid) boxes the long and removes one matching entry. When the last uid goes, the
     * UUID is dropped entirely, so its beacons stop matching instead of reverting to match-any.
     */
    public void unregisterDevice(java.util.UUID uuid, long uid) {
        if (registeredDevices.containsKey(uuid)) {
            List<Long> uids = registeredDevices.get(uuid);
            if (uids != null) {
                uids.remove(uid);

                if (uids.size() == 0) {
                    registeredDevices.remove(uuid);
                }
            }
        }
    }

    /**
     * Returns null for an empty collection. A signal with no distance samples averages to NaN in
     * StatUtils.mean, and Double.compare orders NaN above every number, so it is never chosen over
     * a measured one.
     */
    private NetworkSignal findNearestSignal(Collection<NetworkSignal> signals) {
        if (signals.size() == 0) return null;
        return Collections.min(signals, new Comparator<NetworkSignal>() {
            @Override
            public int compare(NetworkSignal o1, NetworkSignal o2) {
                return Double.compare(o1.getDistanceAverage(), o2.getDistanceAverage());
            }
        });
    }

    /**
     * Linear scan on uuid plus uid, the same key NetworkSignal.equals uses.
     */
    private NetworkSignal findSignal(java.util.UUID uuid, long uid) {
        for (NetworkSignal signal : activeSignals) {
            if (signal.getUUID().equals(uuid) && signal.getUID() == uid) {
                return signal;
            }
        }
        return null;
    }

    /**
     * Repeated mod and divide by 32, prepending digits. For example 1000 gives 1000 % 32 = 8 and
     * 1000 / 32 = 31; 31 ends the loop, so the result is "V8". -1000 gives "-V8" and 0 gives "0".
     */
    private String encodeBase32(long x) {
        String result = "";
        boolean negative = x < 0;
        if (x < 0) x *= -1;
        while (x > 31) {
            result = base32Alphabet[(int) (x % 32)] + result;
            x = x / 32;
        }
        result = base32Alphabet[(int) x] + result;
        if (negative) result = "-" + result;
        return result;
    }

    // quicksort by descending RSSI; beacons with RSSI 0 go after the pivot
    private ArrayList<Beacon> sortBeaconsByRssi(ArrayList<Beacon> list) {
        if (list.size() < 2) return list;
        if (list.size() == 2) {
            final Beacon b1 = list.get(0);
            final Beacon b2 = list.get(1);
            if (b2.getRssi() != 0 && b2.getRssi() > b1.getRssi()) {
                return new ArrayList<Beacon>() {
                    {
                        add(b2);
                        add(b1);
                    }
                };
            }

            return list;
        }

        // The first element is the pivot. Stronger non-zero RSSIs go into less, which is placed
        // first. For example pivot -70 with -60 and -80 gives less [-60], greater [-80], and the
        // result [-60, -70, -80].
        Beacon pivot = list.get(0);
        ArrayList<Beacon> less = new ArrayList<>();
        ArrayList<Beacon> greater = new ArrayList<>();

        for (int i = 1; i < list.size(); i++) {
            Beacon b = list.get(i);
            if (b.getRssi() != 0 && b.getRssi() > pivot.getRssi()) {
                less.add(b);
            } else {
                greater.add(b);
            }
        }

        ArrayList<Beacon> l1 = sortBeaconsByRssi(less);
        ArrayList<Beacon> l2 = sortBeaconsByRssi(greater);
        l1.add(pivot);
        l1.addAll(l2);
        return l1;
    }

    /**
     * Order matters: samples are collected before the nearest signal is chosen. pendingBeacons is
     * cleared last because the enter and move analytics read it.
     */
    private void updateSignals() {
        updateLastLocation();

        List<NetworkSignal> newSignals = new ArrayList<>();
        collectSignals(newSignals);

        // collectSignals builds new signals with a null callback and has already scheduled their
        // timeout. Attaching the callback here works because the runnable reads the field when it
        // fires.
        if (newSignals.size() != 0) {
            for (NetworkSignal signal : newSignals) {
                activeSignals.add(signal);
                signal.setTimeoutCallback(signalTimeoutCallback);
                notifyEnterRegion(signal);
            }

            lastLostSignal = null;
            lastSignalLostTime = 0;
        }

        NetworkSignal nearestSignal = findNearestSignal(activeSignals);
        // activeSignals keeps the first object for a device, so the same device gives the same
        // reference each tick. A device that timed out and came back is a new object and counts as
        // a change.
        if (triggerSignal != nearestSignal) {
            // This branch sees a non-null nearest, since nearest differs from a null trigger. The
            // enter event is followed in the same tick by a move event for the same signal. When
            // every signal is lost, nearest is null and only the move fires.
            if (triggerSignal == null && !proximityEntered) {
                enterProximityCoverage(nearestSignal);
                proximityEntered = true;
            }

            logSignificantMove(nearestSignal);
        }

        // lastSignalLostTime is already timeout ms after the last sample, so waiting
        // coverageExitTimeout - timeout more makes the total coverageExitTimeout. Ticks check it,
        // so exit can land up to one interval late.
        if (activeSignals.size() == 0 && lastLostSignal != null) {
            if ((Math.abs(System.currentTimeMillis() - lastSignalLostTime)) >= coverageExitTimeout - timeout) {
                exitProximityCoverage(lastLostSignal);
            }
        }

        pendingBeacons.clear();
    }

    /**
     * A known signal has its timeout restarted. Otherwise a new signal is created and its timeout
     * scheduled at once. Either way the beacon's reading is added as a sample.
     */
    private void collectSignals(List<NetworkSignal> newSignals) {
        for (Beacon beacon : pendingBeacons) {
            if (!isRegisteredBeacon(beacon)) continue;
            NetworkSignal signal = findSignal(beacon.getUUID(), beacon.getUID());
            if (signal == null) {
                signal = new NetworkSignal(beacon, movingAverageSampleSize, timeout, null);
                if (newSignals != null) newSignals.add(signal);
            } else {
                signal.resetTimeout();
            }
            signal.addSample(beacon.getRssi(), beacon.getDistance());
        }
    }

    /**
     * Non-negative RSSI is rejected. For example, UUID X registered with [] accepts any uid, with
     * [5, 7] accepts only 5 or 7, and an unregistered UUID accepts none.
     */
    private boolean isRegisteredBeacon(Beacon beacon) {
        if (beacon == null || beacon.getRssi() >= 0) return false;
        List<Long> uids = registeredDevices.get(beacon.getUUID());
        if (uids == null) return false;
        if (uids.size() == 0 || uids.contains(beacon.getUID())) return true;
        return false;
    }

    /**
     * Both fine and coarse permission are needed; otherwise the location is null.
     * getLastKnownLocation can also return null, which the analytics builders turn into null GPS
     * fields.
     */
    private void updateLastLocation() {
        lastLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
    }

    private void notifyEnterRegion(NetworkSignal signal) {
        if (callback != null) {
            callback.onNetworkEnterRegion(signal);
        }
        Logger.d("onNetworkEnterRegion, uid: " + signal.getUID());
    }

    private void notifyExitRegion(NetworkSignal signal) {
        if (callback != null) {
            callback.onNetworkExitRegion(signal);
        }
        Logger.d("onNetworkExitRegion, uid: " + signal.getUID());
    }

    /**
     * Builds comma-joined strings over every pending beacon, registered or not, ordered by
     * descending RSSI. For example uid 1000 at -60 and uid 5 at -75 give beacon_ids "V8,5" and
     * rssis "-60,-75". An empty buffer leaves all three strings empty.
     */
    private HashMap<String, Object> buildBeaconAnalytics() {
        HashMap<String, Object> analyticsInfo = new HashMap<>();

        String beacon_ids = "";
        String rssis = "";
        String distances = "";
        if (pendingBeacons.size() > 0) {
            ArrayList<Beacon> filteredBeacons = new ArrayList<Beacon>();
            for (Beacon b : pendingBeacons) {
                filteredBeacons.add(b);
            }
            filteredBeacons = sortBeaconsByRssi(filteredBeacons);
            Beacon b = filteredBeacons.get(0);
            beacon_ids = encodeBase32(b.getUID());
            rssis = "" + b.getRssi();
            // Four significant digits, e.g. 1.23456 formats as "1.235", with a decimal point in
            // any locale so the commas only separate the values.
            distances = String.format(Locale.US, "%.4G", b.getDistance());

            if (filteredBeacons.size() > 1) {
                for (int i = 1; i < filteredBeacons.size(); i++) {
                    beacon_ids += "," + encodeBase32(filteredBeacons.get(i).getUID());
                    rssis += "," + filteredBeacons.get(i).getRssi();
                    distances += "," + String.format(Locale.US, "%.4G", filteredBeacons.get(i).getDistance());
                }
            }
        }

        analyticsInfo.put("beacon_ids", beacon_ids);
        analyticsInfo.put("rssis", rssis);
        analyticsInfo.put("distances", distances);

        return analyticsInfo;
    }

    /**
     * signal must be non-null. The GPS fields are null when no location is known.
     */
    private void enterProximityCoverage(NetworkSignal signal) {
        triggerSignal = signal;
        HashMap<String, Object> analyticsInfo = buildBeaconAnalytics();
        analyticsInfo.put("trigger_beacon_id", signal.getUID());
        analyticsInfo.put("gps_uncertainty", lastLocation == null ? null : lastLocation.getAccuracy());
        analyticsInfo.put("gps_alt", lastLocation == null ? null : lastLocation.getAltitude());
        analyticsInfo.put("gps_lon", lastLocation == null ? null : lastLocation.getLongitude());
        analyticsInfo.put("gps_lat", lastLocation == null ? null : lastLocation.getLatitude());
        analyticsInfo.put("encrypted_minor", signal.getMinor());
        analyticsInfo.put("encrypted_major", signal.getMajor());

        AnalyticsManager.logEvent("PROXIMITY_Enter_Coverage", analyticsInfo, AnalyticsManager.FlagCritical);

        if (callback != null) {
            callback.onEnterNetworkProximityCoverage(signal);
        }
        Logger.d("onEnterNetworkProximityCoverage, uid: " + signal.getUID());
    }

    /**
     * Resets the coverage state, so the next signal to appear triggers a fresh enter event.
     */
    private void exitProximityCoverage(NetworkSignal signal) {
        proximityEntered = false;
        triggerSignal = null;
        lastLostSignal = null;
        lastSignalLostTime = 0;

        HashMap<String, Object> analyticsInfo = new HashMap<>();
        analyticsInfo.put("gps_uncertainty", lastLocation == null ? null : lastLocation.getAccuracy());
        analyticsInfo.put("gps_alt", lastLocation == null ? null : lastLocation.getAltitude());
        analyticsInfo.put("gps_lon", lastLocation == null ? null : lastLocation.getLongitude());
        analyticsInfo.put("gps_lat", lastLocation == null ? null : lastLocation.getLatitude());

        AnalyticsManager.logEvent("PROXIMITY_Exit_Coverage", analyticsInfo, AnalyticsManager.FlagCritical);

        if (callback != null) {
            callback.onExitNetworkProximityCoverage(signal);
        }
        Logger.d("onExitNetworkProximityCoverage, uid: " + signal.getUID());
    }

    /**
     * A null signal means nothing is in range. The analytics ids become -1, and the callback
     * receives null.
     */
    private void logSignificantMove(NetworkSignal signal) {
        triggerSignal = signal;
        HashMap<String, Object> analyticsInfo = buildBeaconAnalytics();
        if (signal == null) {
            analyticsInfo.put("trigger_beacon_id", -1);
            analyticsInfo.put("encrypted_major", -1);
            analyticsInfo.put("encrypted_minor", -1);
        } else {
            analyticsInfo.put("trigger_beacon_id", signal.getUID());
            analyticsInfo.put("encrypted_major", signal.getMajor());
            analyticsInfo.put("encrypted_minor", signal.getMinor());
        }
        analyticsInfo.put("gps_uncertainty", lastLocation == null ? null : lastLocation.getAccuracy());
        analyticsInfo.put("gps_alt", lastLocation == null ? null : lastLocation.getAltitude());
        analyticsInfo.put("gps_lon", lastLocation == null ? null : lastLocation.getLongitude());
        analyticsInfo.put("gps_lat", lastLocation == null ? null : lastLocation.getLatitude());

        AnalyticsManager.logEvent("PROXIMITY_Significant_Move", analyticsInfo, AnalyticsManager.FlagCritical);

        if (callback != null) {
            callback.onNetworkProximityMoveToRegion(signal);
        }
        Logger.d("onProximityMoveToRegion, uid: " + (signal == null ? -1 : signal.getUID()));
    }
}

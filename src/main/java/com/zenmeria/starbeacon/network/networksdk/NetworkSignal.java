package com.zenmeria.starbeacon.network.networksdk;

import android.os.Handler;
import android.os.Looper;

import com.zenmeria.starbeacon.beaconsdk.Beacon;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.stat.StatUtils;

/**
 * Tracks one beacon, identified by UUID and uid, with moving-average histories and a timeout that
 * fires on the main looper.
 */
public class NetworkSignal {
    private UUID uuid;
    private long uid, major, minor;
    private ArrayList<Double> rssiHistory, distanceHistory;
    private Double lastRssi, lastDistance;
    private int sampleSize = 0, timeoutInterval;
    private Handler handler = new Handler(Looper.getMainLooper());
    private SignalTimeoutCallback timeoutCallback;

    public interface SignalTimeoutCallback {
        void onTimeout(NetworkSignal signal);
    }

    NetworkSignal(Beacon beacon, int sampleSize, int timeoutInterval, SignalTimeoutCallback timeoutCallback) {
        this.uuid = beacon.getUUID();
        this.uid = beacon.getUID();
        this.major = beacon.getMajor();
        this.minor = beacon.getMinor();
        this.sampleSize = sampleSize;
        this.rssiHistory = new ArrayList<>();
        this.distanceHistory = new ArrayList<>();
        this.timeoutInterval = timeoutInterval;
        this.timeoutCallback = timeoutCallback;
        // A timeout of 0 or less never schedules, so such a signal never expires.
        if (timeoutInterval > 0) scheduleTimeout();
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeoutCallback != null) timeoutCallback.onTimeout(NetworkSignal.this);
        }
    };

    private void scheduleTimeout() {
        handler.postDelayed(timeoutRunnable, timeoutInterval);
    }

    /**
     * Equality uses only uuid and uid, and hashCode matches it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkSignal signal = (NetworkSignal) o;
        if (!uuid.equals(signal.uuid)) return false;
        return uid == signal.uid;
    }

    @Override
    public int hashCode() {
        return 31 * uuid.hashCode() + (int) (uid ^ (uid >>> 32));
    }

    @Override
    protected void finalize() throws Throwable {
        handler.removeCallbacks(timeoutRunnable);
        super.finalize();
    }

    /**
     * get the average distance from the last recorded messages using a moving average approach,
     * the default sample size of the moving average is 4, which can be set with {@link NetworkManager#setMovingAverageSampleSize(int)}
     * @return moving average of the distance
     */
    public double getDistanceAverage() {
        // Returns NaN on an empty history, which happens when no sample has had a positive
        // distance yet.
        Double[] history = new Double[distanceHistory.size()];
        distanceHistory.toArray(history);
        return StatUtils.mean(ArrayUtils.toPrimitive(history), 0, history.length);
    }

    /**
     * get the latest recorded distance of the coverage signal
     * @return the latest distance from signal
     */
    public double getLatestDistance() {
        // Throws IndexOutOfBoundsException when no distance has been recorded.
        return distanceHistory.get(distanceHistory.size() - 1);
    }

    /**
     * get the latest recorded RSSI of the coverage signal
     * @return the latest RSSI of the current signal
     */
    public double getLatestRSSI() {
        // Throws when no negative RSSI has been recorded.
        return rssiHistory.get(rssiHistory.size() - 1);
    }

    public long getMajor() {
        return major;
    }

    public long getMinor() {
        return minor;
    }

    /**
     * get the average RSSI from the last recorded messages using a moving average approach,
     * the default sample size of the moving average is 4, which can be set with {@link NetworkManager#setMovingAverageSampleSize(int)}
     * @return moving average of the RSSI
     */
    public double getRSSIAverage() {
        Double[] history = new Double[rssiHistory.size()];
        rssiHistory.toArray(history);
        // Returns NaN when the history is empty.
        return StatUtils.mean(ArrayUtils.toPrimitive(history), 0, history.length);
    }

    /**
     *
     * @return the timeout value in milliseconds when this signal's last message is received
     */
    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    /**
     * get the uid of the coverage signal which is used to identify a unique coverage signal, to be differentiated from major and minor
     * @return unique id of the coverage signal
     */
    public long getUID() {
        return uid;
    }

    /**
     * get the uuid of the coverage signal
     * @return a UUID object
     */
    public UUID getUUID() {
        return uuid;
    }

    /**
     * start a new countdown of this signal; a timeout of 0 or less still never expires
     */
    public void resetTimeout() {
        handler.removeCallbacks(timeoutRunnable);
        if (timeoutInterval > 0) scheduleTimeout();
    }

    /**
     *
     * @param newInterval the new timeout in milliseconds
     */
    public void resetTimeout(int newInterval) {
        this.timeoutInterval = newInterval;
        resetTimeout();
    }

    @Override
    public String toString() {
        return "NetworkSignal{" +
                "uuid=" + uuid +
                ", uid=" + getUID() +
                '}';
    }

    /**
     * Invalid readings (RSSI of 0 or more, distance of 0 or less) repeat the last valid value, and
     * are dropped if there is none yet. Each history is trimmed to sampleSize, removing one
     * element per call.
     */
    void addSample(double rssi, double distance) {
        if (rssi < 0) {
            rssiHistory.add(rssi);
            lastRssi = rssi;
        } else if (lastRssi != null) {
            rssiHistory.add(lastRssi);
        }

        if (distance > 0) {
            distanceHistory.add(distance);
            lastDistance = distance;
        } else if (lastDistance != null) {
            distanceHistory.add(lastDistance);
        }


        if (rssiHistory.size() > sampleSize) {
            rssiHistory.remove(0);
        }

        if (distanceHistory.size() > sampleSize) {
            distanceHistory.remove(0);
        }
    }

    void setTimeoutCallback(SignalTimeoutCallback timeoutCallback) {
        this.timeoutCallback = timeoutCallback;
    }
}

package com.zenmeria.starbeacon.analyticssdk.internal;

import android.os.SystemClock;

import org.apache.commons.net.ntp.TimeInfo;

/**
 * Network Time Protocol time
 */
public class NTPTime {

    /**
     * Holds the reply whose originate, receive and transmit stamps feed the offset.
     */
    TimeInfo timeInfo;

    /**
     * SystemClock.elapsedRealtime() at sync time, used to measure the time since then without
     * wall-clock jumps.
     */
    private long elapsedAtSync;
    private long localSyncTime;

    /**
     * Construct a NTPTime with given parameters
     *
     * @param timeInfo timeInfo
     * @param elapsedAtSync Elapsed real time
     * @param localSyncTime Unix time
     */
    public NTPTime(TimeInfo timeInfo, long elapsedAtSync, long localSyncTime) {
        this.timeInfo = timeInfo;
        this.elapsedAtSync = elapsedAtSync;
        this.localSyncTime = localSyncTime;
    }

    public long getClockOffset() {
        // Clock offset is defined as "((T1 - T0) + (T2 - T3))/2"

        long currentTime = this.localSyncTime;
        // Example: T0=1000, T1=1600, T2=1700, T3=1200 gives ((600)+(500))/2 = 550 ms. Here T3 is
        // localSyncTime.
        long offset = ((timeInfo.getMessage().getReceiveTimeStamp().getTime() - timeInfo.getMessage().getOriginateTimeStamp()
                .getTime()) + (timeInfo.getMessage().getTransmitTimeStamp().getTime() - currentTime)) / 2;
        return offset;
    }

    public long getSntpTime() {
        return this.localSyncTime + getClockOffset();
    }

    public long now() {
        // Adds the time passed since sync, then converts milliseconds to whole seconds. For
        // example, 1700000000999 ms becomes 1700000000.
        long currentTimeMillis = getSntpTime() + (SystemClock.elapsedRealtime() - this.elapsedAtSync);
        return currentTimeMillis / 1000;
    }
}

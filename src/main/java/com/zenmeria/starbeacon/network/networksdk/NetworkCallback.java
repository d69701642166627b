package com.zenmeria.starbeacon.network.networksdk;

/**
 * Receives region, proximity and error events from NetworkManager; all are posted from the main
 * looper.
 */
public interface NetworkCallback {
    /**
     * this is called when a coverage enters within ranging distance of the mobile device
     */
    void onNetworkEnterRegion(NetworkSignal signal);

    /**
     * this is called when a coverage leaves range of the mobile device
     */
    void onNetworkExitRegion(NetworkSignal signal);

    /**
     * this is called when a coverage sends a proximity signal
     */
    void onNetworkRangeUpdate(NetworkSignal signal);

    /**
     * this is called when the proximity updates for a new location
     *
     * @param signal the signal with the smallest average distance, or null when no signal is in range
     */
    void onNetworkProximityMoveToRegion(NetworkSignal signal);

    /**
     * this is called when user enters the coverage range
     *
     * @param signal the signal with the smallest average distance to user's current location
     */
    void onEnterNetworkProximityCoverage(NetworkSignal signal);

    /**
     * this is called when user left all the coverage range
     *
     * @param signal the last signal that timed out
     */
    void onExitNetworkProximityCoverage(NetworkSignal signal);

    /**
     * this is called when there is an error
     * @param errorCode code to inform the error:
     * 0 invalid uuid
     * 1 gps/bluetooth unsupported
     * 2 unauthorized by the remote decoder
     * 3 unknown beacon type
     *
     */
    void onNetworkError(int errorCode);
}

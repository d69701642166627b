package com.zenmeria.fgs.main;

/**
 * Event bus message telling whether the network is connected.
 */
public class NetworkStatus {

    /**
     * Fixed at construction, so a posted message cannot be changed.
     */
    private boolean netConnect;

    public NetworkStatus(boolean netConnect) {
        this.netConnect = netConnect;
    }

    public boolean isNetConnect() {
        return netConnect;
    }
}

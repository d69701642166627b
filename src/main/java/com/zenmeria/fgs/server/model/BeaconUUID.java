package com.zenmeria.fgs.server.model;

/**
 * A beacon UUID the app listens for.
 */
public class BeaconUUID {

    /**
     * Gson fills this from the JSON key of the same name and leaves it null when the key is
     * absent.
     */
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

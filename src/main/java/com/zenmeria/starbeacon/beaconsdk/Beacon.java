package com.zenmeria.starbeacon.beaconsdk;

import java.io.Serializable;
import java.util.UUID;

/**
 * Wrapper of Beacon class from AltBeacon library
 */
public class Beacon implements Serializable {

    /**
     * Can be null through the no-argument constructor. The getters then throw.
     */
    protected org.altbeacon.beacon.Beacon internalBeacon;

    protected Beacon() {

    }

    /**
     * Shares the same internal beacon object. It is not copied.
     */
    protected Beacon(Beacon beacon) {
        this.internalBeacon = beacon.internalBeacon;
    }

    public Beacon(org.altbeacon.beacon.Beacon beacon) {
        this.internalBeacon = beacon;
    }

    void setInternalBeacon(org.altbeacon.beacon.Beacon beacon) {
        this.internalBeacon = beacon;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        // Equality uses only the three identifiers and ignores RSSI and distance. A wrapper with
        // no internal beacon never equals anything.
        if ((obj instanceof Beacon) && internalBeacon != null) {

            Beacon other = (Beacon) obj;

            if (other.internalBeacon != null && internalBeacon.getId1().equals(other.internalBeacon.getId1())
                    && internalBeacon.getId2().equals(other.internalBeacon.getId2())
                    && internalBeacon.getId3().equals(other.internalBeacon.getId3())) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so a set holds one wrapper per beacon.
        return internalBeacon == null ? 0 : internalBeacon.hashCode();
    }

    /**
     * This method returns Distance calculate between mobile device and beacon
     *
     * @return Double
     */
    public double getDistance() {
        return internalBeacon.getDistance();
    }

    /**
     * This method returns the Beacons(org.altbeacon.beacon.Beacon)
     *
     * @return org.altbeacon.beacon.Beacon
     */
    public org.altbeacon.beacon.Beacon getInternalBeacon() {
        return internalBeacon;
    }

    /**
     * This method returns major value
     *
     * @return int
     */
    public int getMajor() {
        return internalBeacon.getId2().toInt();
    }

    /**
     * This method returns minor value
     *
     * @return int
     */
    public int getMinor() {
        return internalBeacon.getId3().toInt();
    }

    /**
     * This method returns rssi value
     *
     * @return int
     */
    public int getRssi() {
        return internalBeacon.getRssi();
    }

    /**
     * This method returns UID presented as (major,minor) value
     *
     * @return long
     */
    public long getUID() {
        // Packs major and minor into a single id, using BeaconHelper.
        return BeaconHelper.getNonEncryptedUID(getMajor(), getMinor());
    }

    /**
     * This method returns UUID
     *
     * @return UUID
     */
    public UUID getUUID() {
        return internalBeacon.getId1().toUuid();
    }
}

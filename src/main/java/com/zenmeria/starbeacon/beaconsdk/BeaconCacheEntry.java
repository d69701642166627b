/*
 * Pairs a raw beacon with an optional decoded wrapper and an absolute expiry time in milliseconds;
 * BeaconCache leaves the wrapper null for beacons it records as invalid.
 */
package com.zenmeria.starbeacon.beaconsdk;

import java.io.Serializable;

public class BeaconCacheEntry implements Serializable {

	private org.altbeacon.beacon.Beacon beacon;
	private Beacon decodedBeacon;
	private long createdAt;
	private long expiresAt;

	public BeaconCacheEntry(org.altbeacon.beacon.Beacon beacon, Beacon decodedBeacon) {
		// 60000 * 60 ms makes the default expiry one hour from now.
		this(beacon, decodedBeacon, System.currentTimeMillis() + (60000 * 60));
	}

	public BeaconCacheEntry(org.altbeacon.beacon.Beacon beacon, Beacon decodedBeacon, long expiresAt) {
		super();
		this.beacon = beacon;
		this.decodedBeacon = decodedBeacon;
		this.createdAt = System.currentTimeMillis();
		this.expiresAt = expiresAt;
	}

	public org.altbeacon.beacon.Beacon getBeacon() {
		return beacon;
	}

	public Beacon getDecodedBeacon() {
		return decodedBeacon;
	}
	
	/**
	 * An entry counts as expired from the exact millisecond of expiresAt.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() >= expiresAt;
	}

}

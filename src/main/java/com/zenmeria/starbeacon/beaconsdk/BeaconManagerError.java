/*
 * Errors passed to BeaconManagerNotifier.didError, each with a fixed integer returned by getValue.
 */
package com.zenmeria.starbeacon.beaconsdk;

public enum BeaconManagerError {
	
	UNKNOWN(-1),
	BLE_NOT_SUPPORTED(0),
	BLE_NOT_FOUND(1),
	BLE_UUID_IS_EMPTY(2),
	BLUETOOTH_POWER_OFF(3),
	BLUETOOTH_POWER_ON(4),
	RANGING_NOT_START(5),
	;
	
	private final int _value;
	
	private BeaconManagerError(int value) {
		this._value = value;
	}
	
	public int getValue() {
		return _value;
	}
}

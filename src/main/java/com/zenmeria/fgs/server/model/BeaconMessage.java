/*
 * Adds no state or behaviour of its own. It inherits only the Serializable marker and the cast
 * helper from Data.
 */
package com.zenmeria.fgs.server.model;

public class BeaconMessage extends Data {
}

package com.zenmeria.starbeacon.beaconsdk;

public class BeaconHelper {

    public static long getNonEncryptedUID(int major, int minor) {
        // Major fills the low 16 bits and minor the bits above them. For example, major 1 and
        // minor 2 give 0x20001, which is 131073. The shift is done in long, so a minor of 32768
        // or more stays positive.
        return major & 0xffff | (long) minor << 16 & ~0xffff;
    }
}

/*
 * Native-backed 16-bit format-preserving decryption that rounds the time to a UTC day boundary and
 * tries that day, the day before and the day after.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving16bits.internal;

public class FPE16BitsDecrypt {
    private static long SECOND_PER_DAY = 24 * 60 * 60;

    static {
        System.loadLibrary("format-preserving-16bits-lib");
    }

    /**
     * For example 200000 seconds minus (200000 % 86400 = 27200) gives 172800.
     */
    private static long roundTimestampToMidnight(long timestamp) {
        return (timestamp - (timestamp % SECOND_PER_DAY));
    }

    public static long decrypt(byte[] key, int major, int minor, long timestamp) {
        long roundedTimestamp = roundTimestampToMidnight(timestamp);

        long result = nativeDecrypt(key, major, minor, roundedTimestamp);

        // -1 from the native call means no match; a later day is tried only after the earlier
        // attempt fails, and -1 is returned if every attempt fails.
        if (result == -1) {
            result = nativeDecrypt(
                    key, major, minor, roundedTimestamp - SECOND_PER_DAY);

            if (result == -1) {
                result = nativeDecrypt(
                        key, major, minor, roundedTimestamp + SECOND_PER_DAY);
            }
        }

        return result;
    }

    private static long nativeDecrypt(byte[] key, int major, int minor, long timestamp) {
        return FPE16BitsDecrypt.nativeDecrypt16Bits(key, major, minor, timestamp);
    }

    public static native void hex2bin(String hexKey, byte[] bytes);

    public static native long nativeDecrypt16Bits(byte[] key, int major, int minor, long timestamp);

}

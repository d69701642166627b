/*
 * Java front end to a native format-preserving decryption library, loaded when the class is first
 * used. The caller's time is rounded down to a day boundary, and decryption is tried for that day
 * and then the neighbouring days, with -1 meaning no match.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving.internal;

import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving.FPEDecoder;

public class FPEDecrypt {
    /**
     * Seconds in one day, 86400.
     */
    private static long SECOND_PER_DAY = 24 * 60 * 60;

    static {
        System.loadLibrary("format-preserving-lib");
    }

    /**
     * Rounds epoch seconds down to 00:00 UTC, for example 100000 minus (100000 % 86400 = 13600)
     * gives 86400.
     */
    private static long roundTimestampToMidnight(long timestamp) {
        return (timestamp - (timestamp % SECOND_PER_DAY));
    }

    /**
     * Tries the given day first, then the day before and the day after.
     *
     * @param uidType 0 for 16bits, 1 for 24bits
     */
    public static long decrypt(byte[] key, int major, int minor, long timestamp, int uidType) {
        long roundedTimestamp = roundTimestampToMidnight(timestamp);

        // With the rounded value 86400, the days tried in order are 86400, 0 and 172800.
        long result = nativeDecrypt(key, major, minor, roundedTimestamp, uidType);

        // -1 is the native no-match signal and is returned unchanged if all three days fail.
        if (result == -1) {
            result = nativeDecrypt(
                    key, major, minor, roundedTimestamp - SECOND_PER_DAY, uidType);

            if (result == -1) {
                result = nativeDecrypt(
                        key, major, minor, roundedTimestamp + SECOND_PER_DAY, uidType);
            }
        }

        return result;
    }

    private static long nativeDecrypt(byte[] key, int major, int minor, long timestamp, int uidType) {
        // Any uidType other than the two constants falls back to the 16-bit routine.
        switch (uidType) {
            case FPEDecoder.UID_TYPE_16BITS:
                return FPEDecrypt.nativeDecrypt16Bits(key, major, minor, timestamp);
            case FPEDecoder.UID_TYPE_24BITS:
                return FPEDecrypt.nativeDecrypt24Bits(key, major, minor, timestamp);
            default:
                return FPEDecrypt.nativeDecrypt16Bits(key, major, minor, timestamp);
        }
    }

    public static native void hex2bin(String hexKey, byte[] bytes);

    public static native long nativeDecrypt16Bits(byte[] key, int major, int minor, long timestamp);

    public static native long nativeDecrypt24Bits(byte[] key, int major, int minor, long timestamp);

}

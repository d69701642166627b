/*
 * Java side of a native library that is loaded when the class initializes. decrypt turns a
 * beacon's major and minor values and a day-aligned timestamp into an ID, and the native call
 * signals no match with -1.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving24bits.internal;

public class FPE24BitsDecrypt {
    static {
        System.loadLibrary("format-preserving-24bits-lib");
    }

    private static long SECOND_PER_DAY = 86400;

    /**
     * Drops the seconds past the last multiple of 86400. For example, 90000 becomes 86400. Because
     * the input is epoch seconds, this gives UTC midnight.
     */
    private static long roundTimestampToMidnight(long timestamp) {
        return timestamp - timestamp % SECOND_PER_DAY;
    }

    public native static void hex2bin(String inputString, byte[] bytes);

    public native static long nativeDecrypt24Bits(byte[] decrytionKey, int major, int minor, long timestamp);

    public static long decrypt(byte[] decrytionKey, int major, int minor, long timestamp) {
        long result = nativeDecrypt(decrytionKey,
                major,
                minor,
                roundTimestampToMidnight(timestamp));
        // If the current day fails, the previous day and then the next day are tried, so a beacon
        // one day apart from the phone still decodes. The method returns -1 when all three
        // attempts fail.
        if (result == -1) {
            result = nativeDecrypt(decrytionKey,
                    major,
                    minor,
                    roundTimestampToMidnight(timestamp - SECOND_PER_DAY));
            // overlapping handling
            if (result == -1) {
                result = nativeDecrypt(decrytionKey,
                        major,
                        minor,
                        roundTimestampToMidnight(timestamp + SECOND_PER_DAY));
            }
        }
        return result;
    }

    private static long nativeDecrypt(byte[] decrytionKey, int major, int minor, long timestamp) {
        return nativeDecrypt24Bits(decrytionKey,
                major,
                minor,
                timestamp);
    }

}

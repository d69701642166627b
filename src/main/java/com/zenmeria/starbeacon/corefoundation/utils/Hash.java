/*
 * Hashes a string's UTF-8 bytes with SHA-256 or SHA-512 and returns the digest as lowercase hex
 * text. Both public methods share the hex conversion, and both rethrow a missing-algorithm error
 * unchecked through sneakyThrow.
 */
package com.zenmeria.starbeacon.corefoundation.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

    /**
     * Each byte becomes two characters, high nibble first, so the output is twice the digest
     * length: 64 characters for SHA-256 and 128 for SHA-512.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // Masking after the shift keeps the value in 0..15, so byte 0xAB (-85) gives 10 ('a'),
            // and its low nibble then gives 11 ('b').
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop body runs exactly twice, while two_halfs is 0 and then 1.
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA256(String text) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            md.update(bytes, 0, bytes.length);
            byte[] sha256hash = md.digest();
            return convertToHex(sha256hash);
        } catch (NoSuchAlgorithmException e) {
            // sneakyThrow never returns, and the leading throw lets the method compile without a
            // return after the catch.
            throw sneakyThrow(e);
        }
    }

    public static String SHA512(String text){
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-512");
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            md.update(bytes, 0, bytes.length);
            byte[] sha512hash = md.digest();
            return convertToHex(sha512hash);
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }
    }

    /** rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

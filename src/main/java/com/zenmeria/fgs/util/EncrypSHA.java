package com.zenmeria.fgs.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of a text and its hexadecimal form.
 */
public class EncrypSHA {

    /**
     * SHA-1 of the text's UTF-8 bytes.
     */
    public byte[] eccryptSHA1(String info) throws NoSuchAlgorithmException {
        // Throws NullPointerException for a null info. Every Java platform must provide SHA-1, so
        // the checked exception is not expected here.
        return MessageDigest.getInstance("SHA-1").digest(info.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lower-case hexadecimal, two digits per byte.
     */
    public String hexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask turns a byte such as -1 into 255, printed as "ff". A 20-byte SHA-1 gives 40
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

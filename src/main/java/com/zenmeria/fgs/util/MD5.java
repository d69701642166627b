/*
 * Hashes a string's UTF-8 bytes with MD5 and formats the 16-byte digest as 32 lowercase hex
 * characters; if hashing throws, getMD5 returns the input text unchanged.
 */
package com.zenmeria.fgs.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String getMD5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes("UTF-8"));
            return getString(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    private static String getString(byte[] digest) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < digest.length; i++) {
            // Java bytes are signed, so -1 becomes 255 and prints as "ff"; a value below 16 gets a
            // leading zero, so 5 gives "05", which keeps two characters per byte.
            int s = digest[i];
            if (s < 0) {
                s += 256;
            }
            if (s < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(s));
        }
        return sb.toString();
    }
}

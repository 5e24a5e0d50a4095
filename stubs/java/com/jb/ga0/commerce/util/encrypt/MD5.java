/* Working replacement for the maker's MD5 helper: real MD5 digest (java.security) as 32 hex characters. */
package com.jb.ga0.commerce.util.encrypt;

import java.security.MessageDigest;
import java.util.Locale;

public class MD5 {
    /** MD5 of the text's bytes in the charset, as 32 hex digits (upper case when isUpperCase). Null on failure. */
    public static String to32BitString(String plainText, boolean isUpperCase, String charset) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] bytes = charset != null ? plainText.getBytes(charset) : plainText.getBytes();
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            String hex = sb.toString();
            return isUpperCase ? hex.toUpperCase(Locale.US) : hex;
        } catch (Exception e) {
            return null;
        }
    }
}

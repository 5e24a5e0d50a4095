/* Stand-in for the maker's statistics SDK (not the real SDK), with real AES: encrypts and decrypts bytes with the SDK's fixed key. */
package com.sytadex.go.gostaticsdk.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptTool {
    private static final SecretKeySpec KEY =
            new SecretKeySpec("GoStaticSdk#Key1".getBytes(StandardCharsets.UTF_8), "AES");
    private static final int IV_LENGTH = 16;

    /** AES/CBC with a random IV written before the cipher text; null stays null. */
    public static byte[] encrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of encrypt; throws IllegalArgumentException for data it did not make. */
    public static byte[] decrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        if (data.length < IV_LENGTH) {
            throw new IllegalArgumentException("data too short");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

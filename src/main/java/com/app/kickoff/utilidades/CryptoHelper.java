/*
 * Encrypts strings to raw bytes and decrypts lowercase hex back to raw bytes, with the same key
 * and IV on every call. encode turns encrypt's output into the hex form that decrypt accepts.
 */
package com.app.kickoff.utilidades;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher shared with the app's backend (AES, CBC with a fixed IV, PKCS5 padding) and used
 * for the stored points. Encrypted text travels as lowercase hex.
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY = "k1ck0ffW0x1K3y16";
    private static final String IV = "w0x1Iv0f16bYt3s!";

    /**
     * Both specs are built once per instance from the constants' bytes in the platform default
     * charset.
     */
    private final SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), "AES");
    private final IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());

    public byte[] encrypt(String text) throws Exception {
        // A fresh Cipher on each call means no cipher state carries over between calls.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    public byte[] decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Returns raw plaintext bytes, and callers turn them into text themselves; a wrong key or
        // damaged input can make doFinal throw.
        return cipher.doFinal(decode(hex));
    }

    public static String encode(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff keeps negative bytes to two hex digits: byte -1 becomes ff and
            // byte 10 becomes 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] decode(String hex) {
        // Two hex digits per byte, so the integer division drops an odd trailing character, and a
        // non-hex pair makes parseInt throw NumberFormatException; for example "0aff" gives the
        // bytes 10 and -1.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}

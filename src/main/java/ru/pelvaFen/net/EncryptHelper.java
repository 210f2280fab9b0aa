package ru.pelvaFen.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encryption of the server's service headers (the "Captcha" header): the text's bytes XOR the
 * key, then Base64.
 */
public class EncryptHelper {

    private static final byte[] KEY = "pelva".getBytes(StandardCharsets.US_ASCII);

    public static String decrypt(String value) {
        byte[] data = Base64.decode(value, Base64.DEFAULT);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}

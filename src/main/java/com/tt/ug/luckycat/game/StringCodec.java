package com.tt.ug.luckycat.game;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's encoding of values it exchanges with the server: the cpm it sends and the
 * "return_value" it gets back. The UTF-8 bytes are XOR-ed with the key's bytes (repeated), then
 * Base64 encoded (no wrap); decrypt reverses it.
 */
public class StringCodec {

    private static final String SECRET_KEY = "luckycat_reward";

    public static String getSecretKey() {
        return SECRET_KEY;
    }

    public static String encode(String text, String key) {
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    public static String decrypt(String encoded, String key) {
        // A wrong key still returns a string, just the wrong one; text that is not valid Base64
        // makes decode throw.
        return new String(xor(Base64.decode(encoded, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
    }

    /**
     * XOR is its own inverse, so the same routine serves both directions.
     */
    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with a 4-byte key, data byte 5 uses key byte 1.
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }
}

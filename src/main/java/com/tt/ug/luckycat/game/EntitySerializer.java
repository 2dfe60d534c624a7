/*
 * serialize and deserialize are inverses. Both use NO_WRAP, so the string has no line breaks and
 * must be decoded with the same flag.
 */
package com.tt.ug.luckycat.game;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a Base64 string for preferences, and back.
 */
public class EntitySerializer {

    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            // Closing flushes the object stream's buffer into the byte array; reading the bytes
            // before this would lose data.
            out.close();
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String value) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
        try {
            // The caller casts the result; a class missing from the classpath raises
            // ClassNotFoundException.
            return in.readObject();
        } finally {
            in.close();
        }
    }
}

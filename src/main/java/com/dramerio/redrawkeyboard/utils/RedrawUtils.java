/*
 * Converts a Serializable object to a Base64 string through Java serialization and back; both
 * methods return null on failure instead of throwing.
 */
package com.dramerio.redrawkeyboard.utils;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RedrawUtils {
    private static final String TAG = "RedrawUtils";

    /**
     * Base64 DEFAULT flags insert line breaks, so larger objects give a multi-line string; a value
     * that cannot be serialized ends in the IOException branch.
     */
    public static String objectToString(Serializable object) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            byte[] bytes = baos.toByteArray();
            baos.close();
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(baos2, Base64.DEFAULT);
            b64os.write(bytes);
            b64os.close();
            baos2.close();
            return new String(baos2.toByteArray());
        } catch (IOException e) {
            Log.e(TAG, "serializing object", e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes and deserializes in one stream chain; the caller must cast the result. Any failure,
     * a null argument or an unknown class included, returns null.
     */
    public static Object stringToObject(String encodedObject) {
        try {
            final ByteArrayInputStream bais = new ByteArrayInputStream(encodedObject.getBytes());
            final Base64InputStream base64Stream = new Base64InputStream(bais, Base64.DEFAULT);
            final ObjectInputStream ois = new ObjectInputStream(base64Stream);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

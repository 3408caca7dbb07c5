package com.norvivia.newlms.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text (no line breaks) for the upload fields the server decodes.
 */
public class MyBase64 {

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** null stays null, so an encoded field is left out just as a plain null one is. */
    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

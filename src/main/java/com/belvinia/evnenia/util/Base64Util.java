package com.belvinia.evnenia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of strings, as sent in form fields.
 */
public abstract class Base64Util {

    /**
     * The UTF-8 bytes of the text in Base64, on one line; "" for null.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

package com.belvinia.evnenia.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Pinyin of names, for searching contacts by pinyin or initials. A name is split into one pair
 * per character: the character, and its pinyin in lower case without tones (other characters
 * stand for themselves). Chinese characters are spelled with the platform's Han-Latin
 * transliterator (Android 10 and later); without it they stand for themselves too.
 */
public abstract class PinyinUtils {

    private static Object transliterator;

    private static String spell(String ch) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !isHan(ch)) {
            return ch.toLowerCase(Locale.ROOT);
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            }
            return ((Transliterator) transliterator).transliterate(ch).trim();
        } catch (RuntimeException e) {
            return ch;
        }
    }

    private static boolean isHan(String ch) {
        return Character.UnicodeScript.of(ch.codePointAt(0)) == Character.UnicodeScript.HAN;
    }

    public static ArrayList<NameValuePair> toPairs(String name) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        if (name == null) {
            return pairs;
        }
        int i = 0;
        while (i < name.length()) {
            int end = i + Character.charCount(name.codePointAt(i));
            String ch = name.substring(i, end);
            pairs.add(new BasicNameValuePair(ch, spell(ch)));
            i = end;
        }
        return pairs;
    }

    /**
     * The pinyin of all characters joined, e.g. "zhangsan".
     */
    public static String getFullPinyin(ArrayList<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            sb.append(pair.getValue());
        }
        return sb.toString();
    }

    /**
     * The first letter of each character's pinyin, e.g. "zs".
     */
    public static String getInitials(ArrayList<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            String value = pair.getValue();
            if (value != null && !value.isEmpty()) {
                sb.append(value.charAt(0));
            }
        }
        return sb.toString();
    }
}

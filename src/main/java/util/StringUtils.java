/*
 * Wraps TextUtils and Objects.equals, with many alias names that all return the same null-safe
 * equality. It also parses numbers without throwing, turning any malformed text into the caller's
 * fallback.
 */
package util;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Null-safe string and equality helpers, and number parsing with a fallback value.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        // Null and zero length both count as empty, but a string of spaces does not.
        return TextUtils.isEmpty(text);
    }

    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) { return isEqual(a, b); }
    public static boolean equals(Object a, Object b) { return isEqual(a, b); }
    public static boolean equalsMusic(Object a, Object b) { return isEqual(a, b); }
    public static boolean isSameItem(Object a, Object b) { return isEqual(a, b); }
    public static boolean isSameMusic(Object a, Object b) { return isEqual(a, b); }
    public static boolean isSameString(Object a, Object b) { return isEqual(a, b); }
    public static boolean isSameText(Object a, Object b) { return isEqual(a, b); }
    public static boolean objectEquals(Object a, Object b) { return isEqual(a, b); }

    /** The number in text (surrounding spaces allowed), or fallback when there is none. */
    public static int parseInt(String text, int fallback) {
        if (text == null) return fallback;
        try {
            // Trimming lets " 42 " parse as 42, and a sign is accepted. Text such as "4.2", or a
            // value past the int range, throws and returns fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static float parseFloat(String text, float fallback) {
        if (text == null) return fallback;
        try {
            // Accepts forms such as "1.5", "1e3" or "NaN". Unparsable text, including a string
            // that is empty after trimming, yields fallback.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

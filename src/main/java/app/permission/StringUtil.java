/*
 * Null-safe emptiness test: true only for a non-null string with at least one character.
 */
package app.permission;

public abstract class StringUtil {

    public static boolean isNotEmpty(String data) {
        boolean result = false;
        if (data != null && data.length() > 0) {
            result = true;
        }
        return result;
    }
}

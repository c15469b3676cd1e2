/*
 * Null-tolerant emptiness checks: a null or zero-length sequence is empty, but whitespace-only
 * text is not.
 */
package app.core.helper;

public final class StringUtils {

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().length() == 0;
    }
}

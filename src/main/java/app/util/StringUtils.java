/*
 * Treats null, empty, or the text null in any case as empty.
 */
package app.util;

public class StringUtils {
    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0 || "null".equalsIgnoreCase(text.toString());
    }
}

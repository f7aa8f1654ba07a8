/*
 * Wraps the LocaleList constructor to build a list from a Locale array.
 */
package app.permission;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListHelper {
    public static LocaleList of(Locale[] locales) {
        return new LocaleList(locales);
    }
}

package com.privonor.android.mobile;

import java.util.Locale;

final class StringUtils {
    private StringUtils() {}

    /**
     * Formats with the root locale; a message without arguments is returned as it is, so a
     * literal '%' in it needs no escaping.
     */
    static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        return String.format(Locale.ROOT, message, args);
    }

    static boolean isNonEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }
}

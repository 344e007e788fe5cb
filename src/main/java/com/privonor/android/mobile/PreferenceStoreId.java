/*
 * Names a preference file and marks whether it asked for secure backing. PreferencesManager.open
 * reads both values, and the four constants are the only instances, because the constructor and
 * factories are private.
 */
package com.privonor.android.mobile;

final class PreferenceStoreId {

    static final PreferenceStoreId AUTH = secure("PRIVONOR_LOGIN");

    static final PreferenceStoreId PAYMENT_REDIRECT = plain("com.privonor.android.mobile.payment_redirect");

    static final PreferenceStoreId TWA_SPLASH = plain("splashImagePrefs");

    static final PreferenceStoreId EVENTS_CONSUME_TALLY = plain("com.privonor.android.mobile.events_consume_tally");

    private final String name;

    /**
     * When set, PreferencesManager.open only writes a debug log and opens the same kind of store
     * as for a plain id.
     */
    private final boolean secure;

    private PreferenceStoreId(String name, boolean secure) {

        this.name = name;
        this.secure = secure;
    }

    private static PreferenceStoreId plain(String name) {

        return new PreferenceStoreId(name, false);
    }

    private static PreferenceStoreId secure(String name) {

        return new PreferenceStoreId(name, true);
    }

    public String getName() {

        return name;
    }

    public boolean isSecure() {

        return secure;
    }
}

/*
 * Opens the SharedPreferences file named by a PreferenceStoreId in private mode and wraps it in a
 * SharedPreferencesStore. A new manager and a new wrapper are built on every call, so they hold no
 * state beyond the AppContext.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.content.SharedPreferences;

final class PreferencesManager {

    private final AppContext appContext;

    private PreferencesManager(AppContext appContext) {

        this.appContext = appContext;
    }

    public static PreferencesManager of(AppContext appContext) {

        return new PreferencesManager(appContext);
    }

    public PreferenceStore open(PreferenceStoreId id) {

        // The isAllowed check keeps the message from being formatted when debug logging is off.
        if(id.isSecure() && Logger.isAllowed(LogLevel.DEBUG)) {

            Logger.debug(
                "[Preferences] Store '%s' requested secure backing; using plain storage (on-device encryption not enabled in this build).",
                id.getName()
            );
        }

        SharedPreferences pref = appContext.get().getSharedPreferences(id.getName(), Context.MODE_PRIVATE);

        return new SharedPreferencesStore(pref);
    }
}

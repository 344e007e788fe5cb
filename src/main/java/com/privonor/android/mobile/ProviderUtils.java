/*
 * Returns read-only copies of the two embedded provider blacklists from the payments UI
 * BrowserUtils. Any Exception while fetching or copying is logged through warnD and turns into an
 * empty set, so callers get a set rather than that exception.
 */
package com.privonor.android.mobile;

import java.util.Collections;
import java.util.Set;

public final class ProviderUtils {

    private ProviderUtils() {}

    public static Set<String> getInternalProviderBlacklist() {

        try {
            return UnmodifiableSetCopy.<String>copyOf(
                com.privonor.android.payments.ui.utils.BrowserUtils.getEmbeddedBlacklistedProviders()
            );
        }
        catch(Exception e) {
            Logger.warnD("Failed to get the internal provider blacklist", e);
            return Collections.emptySet();
        }
    }

    public static Set<String> getInternalTWAProviderBlacklist() {

        try {
            return UnmodifiableSetCopy.<String>copyOf(
                com.privonor.android.payments.ui.utils.BrowserUtils.getEmbeddedBlacklistedTWAProviders()
            );
        }
        catch(Exception e) {
            Logger.warnD("Failed to get the internal TWA provider blacklist", e);
            return Collections.emptySet();
        }
    }
}

/*
 * Loads and saves, per project id and payment account, a map from integer keys to string sets;
 * of() returns a PreferencesConsumedTallyStore built from the context.
 */
package com.privonor.android.mobile;

import java.util.Map;
import java.util.Set;

interface ConsumedTallyStore {
    static ConsumedTallyStore of(AppContext context) {
        return new PreferencesConsumedTallyStore(context);
    }

    Map<Integer, Set<String>> load(ProjectId projectId, String paymentAccount);

    void save(ProjectId projectId, String paymentAccount, Map<Integer, Set<String>> consumedTallies);
}

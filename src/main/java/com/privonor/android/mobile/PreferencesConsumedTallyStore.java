/*
 * Keeps, per project, a map from integer event ids to sets of strings in the events_consume_tally
 * preference file, stored as JSON text under one key. Each call reopens the store through
 * PreferencesManager. Load and save catch every Exception and only log it. A failed read therefore
 * yields an empty or partial map, and a failed write leaves the previous value in place.
 */
package com.privonor.android.mobile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class PreferencesConsumedTallyStore implements ConsumedTallyStore {

    private final AppContext appContext;

    PreferencesConsumedTallyStore(AppContext appContext) {

        this.appContext = appContext;
    }

    private PreferenceStore getPreferenceStore() {

        return PreferencesManager.of(appContext).open(PreferenceStoreId.EVENTS_CONSUME_TALLY);
    }

    /**
     * The key joins the id and name with a colon, so project 12 named "shop" is stored under
     * "12:shop". The name is used as given.
     */
    private static String makeKey(ProjectId projectId, String projectName) {

        return projectId.value + ":" + projectName;
    }

    @Override
    public Map<Integer, Set<String>> load(ProjectId projectId, String projectName) {

        Map<Integer, Set<String>> outTallyMap = new HashMap<>();

        try {
            PreferenceStore s = getPreferenceStore();
            String k = makeKey(projectId, projectName);
            s.getString(k).ifSome(str -> {
                Json.parse(str).voidFold(
                    e -> Logger.debug("[ConsumedTally] Failed to parse the stored partial tally, ignoring: %s", e),
                    json -> json.getKeys().forEach(key -> {
                        // JSON keys that don't parse as integers are skipped. Each value list
                        // becomes a set, so repeated strings collapse.
                        MiscUtils.parseInt(key).ifSome(eventId -> {
                            outTallyMap.put(eventId, new HashSet<>(json.getStringList(key)));
                        });
                    })
                );
            });
        }
        catch (Exception e) {
            Logger.debug("[ConsumedTally] Failed to load the partial tally, ignoring: %s", e);
        }

        return outTallyMap;
    }

    @Override
    public void save(ProjectId projectId, String projectName, Map<Integer, Set<String>> tallyMap) {

        try {
            String k = makeKey(projectId, projectName);
            PreferenceStore.Editor e = getPreferenceStore().edit();
            // An empty map deletes the key instead of storing an empty JSON object, so a later
            // load finds nothing and returns an empty map.
            if (tallyMap.isEmpty()) {
                e.remove(k);
            }
            else {
                Json json = Json.empty();
                for (Map.Entry<Integer, Set<String>> entry : tallyMap.entrySet()) {
                    json.put(String.valueOf(entry.getKey()), entry.getValue());
                }
                String str = json.unwrap().toString();
                e.putString(k, str);
            }
            // Neither the removal nor the new string takes effect until apply is called on the
            // editor.
            e.apply();
        }
        catch (Exception e) {
            Logger.debug("[ConsumedTally] Failed to save the partial tally, ignoring: %s", e);
        }
    }
}

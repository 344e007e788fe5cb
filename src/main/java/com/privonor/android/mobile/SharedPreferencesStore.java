/*
 * Adapts Android SharedPreferences to the PreferenceStore interface. Reads check contains first
 * and return a Maybe, so a missing key yields an empty result instead of the fallback value passed
 * to the Android getter. Writes go through edit(), which wraps a fresh Android editor, and puts,
 * removes and clear are only staged until apply() is called.
 */
package com.privonor.android.mobile;

final class SharedPreferencesStore implements PreferenceStore {

    private static final class SharedPreferencesEditor implements Editor {

        private final android.content.SharedPreferences.Editor editor;

        SharedPreferencesEditor(android.content.SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public void apply() {
            // Android's apply updates the in-memory preferences at once, writes to disk
            // asynchronously and reports no success result.
            editor.apply();
        }

        @Override
        public Editor clear() {
            // Each mutator returns this wrapper rather than the Android editor, so chained calls
            // stay on the PreferenceStore.Editor type.
            editor.clear();
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }
    }

    private final android.content.SharedPreferences prefs;

    SharedPreferencesStore(android.content.SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public Editor edit() {
        return new SharedPreferencesEditor(prefs.edit());
    }

    @Override
    public Maybe<Boolean> getBoolean(String key) {
        // Without the contains check, a missing key would look the same as a stored false. getLong
        // has the same issue with 0L.
        return Maybe.when(prefs.contains(key), () -> prefs.getBoolean(key, false));
    }

    @Override
    public Maybe<Long> getLong(String key) {
        return Maybe.when(prefs.contains(key), () -> prefs.getLong(key, 0L));
    }

    @Override
    public Maybe<String> getString(String key) {
        // ofNullable still gives an empty Maybe if getString returns null even though contains
        // reported the key.
        return prefs.contains(key)
                ? Maybe.ofNullable(prefs.getString(key, null))
                : Maybe.none();
    }
}

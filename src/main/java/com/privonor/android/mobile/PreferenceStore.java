/*
 * Key-value preference access whose reads return Maybe, so callers pick a default, and whose
 * writes go through a chained Editor ended by apply.
 */
package com.privonor.android.mobile;

interface PreferenceStore {
  boolean contains(String key);

  Maybe<Boolean> getBoolean(String key);

  Maybe<Long> getLong(String key);

  Maybe<String> getString(String key);

  Editor edit();

  interface Editor {
    void apply();

    Editor clear();

    Editor putBoolean(String key, boolean value);

    Editor putLong(String key, long value);

    Editor putString(String key, String value);

    Editor remove(String key);
  }
}

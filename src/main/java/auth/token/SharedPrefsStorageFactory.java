/*
 * Turns a SharedPreferences instance into a FileTokenCache for the dependency graph, reading the
 * preferences from the injected provider on every get().
 */
package auth.token;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedPrefsStorageFactory implements Factory<FileTokenCache> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SharedPrefsStorageFactory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static SharedPrefsStorageFactory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SharedPrefsStorageFactory(sharedPreferencesProvider);
  }

  public static FileTokenCache newInstance(SharedPreferences sharedPreferences) {
    return new FileTokenCache(sharedPreferences);
  }

  @Override
  public FileTokenCache get() {
    // Nothing is cached here: every call asks the provider again and wraps the result in a new
    // FileTokenCache.
    return newInstance(sharedPreferencesProvider.get());
  }
}

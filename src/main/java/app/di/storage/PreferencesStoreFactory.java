/*
 * Builds a PopupHintCache around the SharedPreferences supplied by a provider. get resolves the
 * provider on each call, so every call wraps whichever SharedPreferences instance the provider
 * returns.
 */
package app.di.storage;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesStoreFactory implements Factory<PopupHintCache> {
  private final Provider<SharedPreferences> preferencesProvider;

  public PreferencesStoreFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static PreferencesStoreFactory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new PreferencesStoreFactory(preferencesProvider);
  }

  public static PopupHintCache newInstance(SharedPreferences preferences) {
    return new PopupHintCache(preferences);
  }

  @Override
  public PopupHintCache get() {
    return newInstance(preferencesProvider.get());
  }
}

/*
 * Builds a TokenRepository from a MemoryTokenCache and a FileTokenCache, each taken from its own
 * provider whenever get() runs.
 */
package auth.token;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CombinedFactory implements Factory<TokenRepository> {
  private final Provider<MemoryTokenCache> componentProvider;

  private final Provider<FileTokenCache> storageProvider;

  public CombinedFactory(Provider<MemoryTokenCache> componentProvider,
      Provider<FileTokenCache> storageProvider) {
    this.componentProvider = componentProvider;
    this.storageProvider = storageProvider;
  }

  public static CombinedFactory create(Provider<MemoryTokenCache> componentProvider,
      Provider<FileTokenCache> storageProvider) {
    return new CombinedFactory(componentProvider, storageProvider);
  }

  public static TokenRepository newInstance(MemoryTokenCache component, FileTokenCache storage) {
    return new TokenRepository(component, storage);
  }

  @Override
  public TokenRepository get() {
    // Each call takes the memory cache first and then the file cache, and passes them in that
    // order to a new repository, so no instance is reused.
    return newInstance(componentProvider.get(), storageProvider.get());
  }
}

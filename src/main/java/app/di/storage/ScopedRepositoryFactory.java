/*
 * Supplies FetchUserDetailsUseCase instances in the same Dagger factory pattern as the
 * dispatcher-based factories. Both providers are resolved on every get, so nothing is cached
 * between calls.
 */
package app.di.storage;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes;

import api.requests.NetworkDrawableRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds FetchUserDetailsUseCase from coroutine scopes rather than dispatchers, plus the
 * NetworkDrawableRequest taken from repositoryProvider.
 */
public final class ScopedRepositoryFactory implements Factory<FetchUserDetailsUseCase> {
  private final Provider<CoroutineScopes> scopesProvider;

  private final Provider<NetworkDrawableRequest> repositoryProvider;

  public ScopedRepositoryFactory(Provider<CoroutineScopes> scopesProvider,
      Provider<NetworkDrawableRequest> repositoryProvider) {
    this.scopesProvider = scopesProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static ScopedRepositoryFactory create(
      Provider<CoroutineScopes> scopesProvider,
      Provider<NetworkDrawableRequest> repositoryProvider) {
    return new ScopedRepositoryFactory(scopesProvider, repositoryProvider);
  }

  public static FetchUserDetailsUseCase newInstance(CoroutineScopes scopes,
      NetworkDrawableRequest repository) {
    return new FetchUserDetailsUseCase(scopes, repository);
  }

  @Override
  public FetchUserDetailsUseCase get() {
    // The scopes go first and the request second, matching the FetchUserDetailsUseCase
    // constructor. Any caller of the static newInstance must pass them in the same order.
    return newInstance(scopesProvider.get(), repositoryProvider.get());
  }
}

package app.di.storage;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes;

import app.usecase5.BackendUseCaseWrapperTwo;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds FetchUserDetailsUseCase from coroutine scopes rather than dispatchers, plus the
 * BackendUseCaseWrapperTwo taken from repositoryProvider.
 */
public final class ScopedRepositoryFactory implements Factory<FetchUserDetailsUseCase> {
  private final Provider<CoroutineScopes> scopesProvider;

  private final Provider<BackendUseCaseWrapperTwo> repositoryProvider;

  public ScopedRepositoryFactory(Provider<CoroutineScopes> scopesProvider,
      Provider<BackendUseCaseWrapperTwo> repositoryProvider) {
    this.scopesProvider = scopesProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static ScopedRepositoryFactory create(
      Provider<CoroutineScopes> scopesProvider,
      Provider<BackendUseCaseWrapperTwo> repositoryProvider) {
    return new ScopedRepositoryFactory(scopesProvider, repositoryProvider);
  }

  /**
   * Parameter order is scopes first, then the repository, matching the FetchUserDetailsUseCase
   * constructor.
   */
  public static FetchUserDetailsUseCase newInstance(CoroutineScopes scopes,
      BackendUseCaseWrapperTwo repository) {
    return new FetchUserDetailsUseCase(scopes, repository);
  }

  @Override
  public FetchUserDetailsUseCase get() {
    // Both providers are queried and a new use case is built on every call.
    return newInstance(scopesProvider.get(), repositoryProvider.get());
  }
}

/*
 * Supplies TokenAuthFacade instances to the dependency graph. get() takes a token repository from
 * the stored provider and hands it to newInstance, which calls the facade constructor.
 */
package auth.token;

import com.yandex.pay.inapps.core.auth.repository.IAuthTokenRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthDependencyFactory implements Factory<TokenAuthFacade> {
  private final Provider<IAuthTokenRepository> authTokenRepositoryProvider;

  public AuthDependencyFactory(
      Provider<IAuthTokenRepository> authTokenRepositoryProvider) {
    this.authTokenRepositoryProvider = authTokenRepositoryProvider;
  }

  public static AuthDependencyFactory create(
      Provider<IAuthTokenRepository> authTokenRepositoryProvider) {
    return new AuthDependencyFactory(authTokenRepositoryProvider);
  }

  public static TokenAuthFacade newInstance(IAuthTokenRepository authTokenRepository) {
    return new TokenAuthFacade(authTokenRepository);
  }

  @Override
  public TokenAuthFacade get() {
    // The repository is fetched on every call, so each get() returns a new facade rather than a
    // cached one.
    return newInstance(authTokenRepositoryProvider.get());
  }
}

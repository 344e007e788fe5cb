/*
 * Produces an IAuthTokenRepository by handing a TokenRepository from its provider to the
 * AuthBridge module's provideAuthTokenRepository method. Each get call resolves the provider again
 * and runs the module method again.
 */
package app.di.auth;

import com.yandex.pay.inapps.core.auth.repository.IAuthTokenRepository;

import auth.token.TokenRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class AuthTokenRepositoryFactory implements Factory<IAuthTokenRepository> {
  private final AuthBridge module;

  private final Provider<TokenRepository> sourceProvider;

  public AuthTokenRepositoryFactory(AuthBridge module,
      Provider<TokenRepository> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public IAuthTokenRepository get() {
    return newInstance(module, sourceProvider.get());
  }

  public static AuthTokenRepositoryFactory create(AuthBridge module,
      Provider<TokenRepository> sourceProvider) {
    return new AuthTokenRepositoryFactory(module, sourceProvider);
  }

  public static IAuthTokenRepository newInstance(AuthBridge instance, TokenRepository source) {
    // A null result from the module raises NullPointerException through checkNotNull, so callers
    // never receive a null repository from this factory.
    return (IAuthTokenRepository) Preconditions.checkNotNull(instance.provideAuthTokenRepository(source));
  }
}

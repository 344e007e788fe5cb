/*
 * Produces an IAuthFacade by passing a TokenAuthFacade, taken from its provider, to the AuthBridge
 * module's provideAuthFacade. get repeats this on each call, so it returns whatever that module
 * method returns for the current source.
 */
package app.di.auth;

import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;

import auth.token.TokenAuthFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class AuthFacadeFactory implements Factory<IAuthFacade> {
  private final AuthBridge module;

  private final Provider<TokenAuthFacade> sourceProvider;

  public AuthFacadeFactory(AuthBridge module,
      Provider<TokenAuthFacade> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public IAuthFacade get() {
    return newInstance(module, sourceProvider.get());
  }

  public static AuthFacadeFactory create(AuthBridge module,
      Provider<TokenAuthFacade> sourceProvider) {
    return new AuthFacadeFactory(module, sourceProvider);
  }

  public static IAuthFacade newInstance(AuthBridge instance, TokenAuthFacade source) {
    // Preconditions.checkNotNull throws NullPointerException when the module returns null, so a
    // missing binding fails here and not at its first use.
    return (IAuthFacade) Preconditions.checkNotNull(instance.provideAuthFacade(source));
  }
}

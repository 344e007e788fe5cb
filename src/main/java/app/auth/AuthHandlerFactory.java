/*
 * Dagger factory that builds a new YandexAuthContract on every get call. It passes along the
 * stored Provider itself rather than a value taken from it, so nothing is resolved when the
 * factory is built.
 */
package app.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthHandlerFactory implements Factory<YandexAuthContract> {
    private final Provider routerProvider;

    public AuthHandlerFactory(Provider provider) {
        this.routerProvider = provider;
    }

    public static AuthHandlerFactory create(Provider provider) {
        return new AuthHandlerFactory(provider);
    }

    public static YandexAuthContract newInstance(Provider provider) {
        return new YandexAuthContract(provider);
    }

    @Override // javax.inject.Provider
    public YandexAuthContract get() {
        return newInstance(this.routerProvider);
    }
}

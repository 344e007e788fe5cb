/*
 * Builds a SettingsSyncMiddleware from a SettingsLoader and an IAuthFacade. It has the same shape
 * as the contacts factory in this package and differs only in the source type and the product.
 */
package auth.factory;

import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;

import dagger.internal.Factory;

import app.settings2.SettingsLoader;

import javax.inject.Provider;

public final class StateFactory implements Factory<SettingsSyncMiddleware> {
    private final Provider<SettingsLoader> sourceProvider;
    private final Provider<IAuthFacade> authFacadeProvider;

    public StateFactory(Provider<SettingsLoader> sourceProvider, Provider<IAuthFacade> authFacadeProvider) {
        this.sourceProvider = sourceProvider;
        this.authFacadeProvider = authFacadeProvider;
    }

    public static StateFactory create(Provider<SettingsLoader> sourceProvider, Provider<IAuthFacade> authFacadeProvider) {
        return new StateFactory(sourceProvider, authFacadeProvider);
    }

    public static SettingsSyncMiddleware newInstance(SettingsLoader source, IAuthFacade authFacade) {
        return new SettingsSyncMiddleware(source, authFacade);
    }

    @Override
    public SettingsSyncMiddleware get() {
        // Each call asks both providers again and constructs a new middleware, so no instance is
        // cached here.
        return newInstance(sourceProvider.get(), authFacadeProvider.get());
    }
}

/*
 * Creates the BottomSheetRouterImpl from CoroutineScopes through
 * NavigationModule.provideBottomSheetImpl. This impl type is the input of the bottom sheet router
 * and navigator-holder factories.
 */
package app.di.providers;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.navigation.bottomsheet.BottomSheetRouterImpl;

public final class StoreScopeFactory implements Factory {
    private final NavigationModule module;

    private final Provider provider;

    public StoreScopeFactory(NavigationModule navigationModule, Provider provider) {
        this.module = navigationModule;
        this.provider = provider;
    }

    public static StoreScopeFactory create(NavigationModule navigationModule, Provider provider) {
        return new StoreScopeFactory(navigationModule, provider);
    }

    /**
     * The method is named for a store scope, yet it returns the bottom sheet router impl. The
     * scopes from the provider are its only input.
     */
    public static BottomSheetRouterImpl provideStoreScope(NavigationModule navigationModule, CoroutineScopes coroutineScopes) {
        return (BottomSheetRouterImpl) tf.g_2.d(navigationModule.provideBottomSheetImpl(coroutineScopes));
    }

    @Override
    public BottomSheetRouterImpl get() {
        return provideStoreScope(this.module, (CoroutineScopes) this.provider.get());
    }
}

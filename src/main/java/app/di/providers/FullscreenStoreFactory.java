/*
 * Creates a FullscreenRouterImpl, the input type of the fullscreen router and navigator-holder
 * factories. It does so by handing CoroutineScopes from the provider to
 * NavigationModule.provideFullscreenImpl.
 */
package app.di.providers;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes;

import dagger.internal.Factory;

import javax.inject.Provider;

import payment.navigation.fullscreen.FullscreenRouterImpl;

public final class FullscreenStoreFactory implements Factory {
    private final NavigationModule module;

    private final Provider provider;

    public FullscreenStoreFactory(NavigationModule navigationModule, Provider provider) {
        this.module = navigationModule;
        this.provider = provider;
    }

    public static FullscreenStoreFactory create(NavigationModule navigationModule, Provider provider) {
        return new FullscreenStoreFactory(navigationModule, provider);
    }

    public static FullscreenRouterImpl provideFullscreenStore(NavigationModule navigationModule, CoroutineScopes coroutineScopes) {
        // The method is named for a store, but it returns the router impl built by
        // provideFullscreenImpl. Its only input is the scopes.
        return (FullscreenRouterImpl) tf.g_2.d(navigationModule.provideFullscreenImpl(coroutineScopes));
    }

    @Override
    public FullscreenRouterImpl get() {
        return provideFullscreenStore(this.module, (CoroutineScopes) this.provider.get());
    }
}

/*
 * Supplies the fullscreen NavigatorHolder. get takes a FullscreenRouterImpl from the provider and
 * passes it to NavigationModule.provideFullscreenNavigator. FullscreenRouterFactory feeds the same
 * impl type to provideFullscreenRouter, so the router and the holder act on one impl only when
 * both providers return the same object.
 */
package app.di.providers;

import com.yandex.pay.inapps.core.navigation.NavigatorHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

import payment.navigation.fullscreen.FullscreenRouterImpl;

public final class FullscreenNavigatorHolderFactory implements Factory {
    private final NavigationModule module;

    private final Provider provider;

    public FullscreenNavigatorHolderFactory(NavigationModule navigationModule, Provider provider) {
        this.module = navigationModule;
        this.provider = provider;
    }

    public static FullscreenNavigatorHolderFactory create(NavigationModule navigationModule, Provider provider) {
        return new FullscreenNavigatorHolderFactory(navigationModule, provider);
    }

    public static NavigatorHolder provideFullscreenNavigatorHolder(NavigationModule navigationModule, FullscreenRouterImpl fullscreenRouterImpl) {
        return (NavigatorHolder) tf.g_2.d(navigationModule.provideFullscreenNavigator(fullscreenRouterImpl));
    }

    @Override
    public NavigatorHolder get() {
        return provideFullscreenNavigatorHolder(this.module, (FullscreenRouterImpl) this.provider.get());
    }
}

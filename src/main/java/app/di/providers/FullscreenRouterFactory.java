/*
 * Supplies the FullscreenRouter. get fetches a FullscreenRouterImpl and returns what
 * NavigationModule.provideFullscreenRouter makes of it, after it passes through tf.g_2.d and a
 * cast.
 */
package app.di.providers;

import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;

import dagger.internal.Factory;

import javax.inject.Provider;

import payment.navigation.fullscreen.FullscreenRouterImpl;

public final class FullscreenRouterFactory implements Factory {
    private final NavigationModule module;

    private final Provider provider;

    public FullscreenRouterFactory(NavigationModule navigationModule, Provider provider) {
        this.module = navigationModule;
        this.provider = provider;
    }

    public static FullscreenRouterFactory create(NavigationModule navigationModule, Provider provider) {
        return new FullscreenRouterFactory(navigationModule, provider);
    }

    public static FullscreenRouter provideFullscreenRouter(NavigationModule navigationModule, FullscreenRouterImpl fullscreenRouterImpl) {
        return (FullscreenRouter) tf.g_2.d(navigationModule.provideFullscreenRouter(fullscreenRouterImpl));
    }

    @Override
    public FullscreenRouter get() {
        // Every call asks the provider again, so the impl seen here and the one seen by the
        // fullscreen navigator holder match only if the provider yields a single shared object.
        return provideFullscreenRouter(this.module, (FullscreenRouterImpl) this.provider.get());
    }
}

/*
 * Supplies the BottomSheetRouter. get pulls a BottomSheetRouterImpl from the provider and returns
 * what NavigationModule.provideBottomSheetRouter makes of it. The static create and
 * provideBottomSheetRouter let callers build the factory or run the module step without an
 * instance.
 */
package app.di.providers;

import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.navigation.bottomsheet.BottomSheetRouterImpl;

public final class BottomSheetRouterFactory implements Factory {
    private final NavigationModule module;

    private final Provider provider;

    public BottomSheetRouterFactory(NavigationModule navigationModule, Provider provider) {
        this.module = navigationModule;
        this.provider = provider;
    }

    public static BottomSheetRouterFactory create(NavigationModule navigationModule, Provider provider) {
        return new BottomSheetRouterFactory(navigationModule, provider);
    }

    public static BottomSheetRouter provideBottomSheetRouter(NavigationModule navigationModule, BottomSheetRouterImpl bottomSheetRouterImpl) {
        // The module's result passes through tf.g_2.d and is then cast. Each call reaches the
        // module again, so whether one router is reused depends on the module and the provider.
        return (BottomSheetRouter) tf.g_2.d(navigationModule.provideBottomSheetRouter(bottomSheetRouterImpl));
    }

    @Override
    public BottomSheetRouter get() {
        // The provider is raw, so if it yields the wrong type the failure shows only as a
        // ClassCastException at this cast.
        return provideBottomSheetRouter(this.module, (BottomSheetRouterImpl) this.provider.get());
    }
}

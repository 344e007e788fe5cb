/*
 * Supplies the bottom sheet's NavigatorHolder. get takes a BottomSheetRouterImpl from the
 * provider, passes it to NavigationModule.provideBottomSheetNavigator, then runs the result
 * through tf.g_2.d and a cast.
 */
package app.di.providers;

import com.yandex.pay.inapps.core.navigation.NavigatorHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.navigation.bottomsheet.BottomSheetRouterImpl;

public final class NavigatorHolderFactory implements Factory {
    private final NavigationModule module;

    private final Provider provider;

    public NavigatorHolderFactory(NavigationModule navigationModule, Provider provider) {
        this.module = navigationModule;
        this.provider = provider;
    }

    public static NavigatorHolderFactory create(NavigationModule navigationModule, Provider provider) {
        return new NavigatorHolderFactory(navigationModule, provider);
    }

    public static NavigatorHolder provideNavigatorHolder(NavigationModule navigationModule, BottomSheetRouterImpl bottomSheetRouterImpl) {
        return (NavigatorHolder) tf.g_2.d(navigationModule.provideBottomSheetNavigator(bottomSheetRouterImpl));
    }

    @Override
    public NavigatorHolder get() {
        // BottomSheetRouterFactory wraps the same impl type as the router. The router and the
        // holder share state only when both providers return one instance.
        return provideNavigatorHolder(this.module, (BottomSheetRouterImpl) this.provider.get());
    }
}

/*
 * Dagger factory that reads the navigation provider from the module on each get call and throws
 * NullPointerException instead of returning null.
 */
package feature;

import com.yandex.pay.inapps.core.di.feature.FeatureNavigationProvider;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class FeatureNavigationFactory implements Factory<FeatureNavigationProvider> {
    private final FeatureModule module;

    public FeatureNavigationFactory(FeatureModule module) {
        this.module = module;
    }

    public static FeatureNavigationFactory create(FeatureModule module) {
        return new FeatureNavigationFactory(module);
    }

    public static FeatureNavigationProvider provideNavigation(FeatureModule module) {
        // No providers are involved here. The module alone supplies the value, so each call asks
        // module.navigation() again.
        return (FeatureNavigationProvider) Preconditions.checkNotNullFromProvides(
                module.navigation()
        );
    }

    @Override
    public FeatureNavigationProvider get() {
        return provideNavigation(module);
    }
}

/*
 * Dagger factory whose get delegates to the module's factory method on every call. It passes the
 * untyped provider through unchanged and rejects a null result.
 */
package feature;

import com.yandex.pay.inapps.core.di.feature.FeatureFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class FeatureFactoryProvider implements Factory<FeatureFactory> {

    private final FeatureModule module;
    /**
     * Raw Provider: its element type is not checked here, and it is handed to the module as is.
     */
    private final Provider factoryProvider;

    public FeatureFactoryProvider(
            FeatureModule module,
            Provider factoryProvider
    ) {
        this.module = module;
        this.factoryProvider = factoryProvider;
    }

    public static FeatureFactoryProvider create(
            FeatureModule module,
            Provider factoryProvider
    ) {
        return new FeatureFactoryProvider(module, factoryProvider);
    }

    public static FeatureFactory provideFactory(
            FeatureModule module,
            Provider factoryProvider
    ) {
        // checkNotNullFromProvides throws NullPointerException when the module returns null, so
        // neither this method nor get ever yields null.
        return (FeatureFactory) Preconditions.checkNotNullFromProvides(
                module.factory(factoryProvider)
        );
    }

    @Override
    public FeatureFactory get() {
        return provideFactory(module, factoryProvider);
    }
}

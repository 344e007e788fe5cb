package app.features

import com.yandex.pay.inapps.core.di.feature.FeatureFactory
import com.yandex.pay.inapps.core.di.feature.FeatureNavigationProvider
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies
import javax.inject.Provider

class FeatureFactoryModule {

    /**
     * Each call builds a new factory, so components are shared between calls only through the
     * registry.
     */
    fun feature(
        dependenciesProvider: Provider<InitAuthDependencies>,
    ): FeatureFactory = AuthFeatureFactory(dependenciesProvider)

    fun navigationProvider(): FeatureNavigationProvider = AuthNavigationProvider()
}

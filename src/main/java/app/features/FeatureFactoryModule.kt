package app.features

import com.yandex.pay.inapps.core.di.feature.FeatureFactory
import com.yandex.pay.inapps.core.di.feature.FeatureFactoryMapKey
import com.yandex.pay.inapps.core.di.feature.FeatureNavigationProvider
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature
import com.yandex.pay.inapps.feature.nfc.api.NfcFeatureDependencies
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import javax.inject.Provider

@Module
internal class FeatureFactoryModule {

    /**
     * Each call builds a new factory, so components are shared between calls only through the
     * registry.
     */
    @Provides
    @IntoMap
    @FeatureFactoryMapKey(AuthFeature::class)
    fun feature(
        dependenciesProvider: Provider<InitAuthDependencies>,
    ): FeatureFactory = AuthFeatureFactory(dependenciesProvider)

    @Provides
    @IntoMap
    @FeatureFactoryMapKey(AuthFeature::class)
    fun navigationProvider(): FeatureNavigationProvider = AuthNavigationProvider()

    @Provides
    @IntoMap
    @FeatureFactoryMapKey(NfcFeature::class)
    fun nfcFeature(
        dependenciesProvider: Provider<NfcFeatureDependencies>,
    ): FeatureFactory = NfcFeatureFactory(dependenciesProvider)
}

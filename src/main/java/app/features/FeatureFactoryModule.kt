package app.features

import com.yandex.pay.inapps.core.di.feature.FeatureNavigationProvider
import com.yandex.pay.inapps.core.navigation.FeatureKey
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature
import com.yandex.pay.inapps.feature.nfc.api.NfcFeatureDependencies
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import javax.inject.Provider

/**
 * The login and NFC features' factories, in the activity's map of features (FeatureComponents),
 * and the login feature's graph, in its map of feature navigation.
 */
@Module
internal class FeatureFactoryModule {

    /**
     * Each call builds a new factory, so components are shared between calls only through the
     * registry.
     */
    @Provides
    @IntoMap
    @FeatureKey(AuthFeature::class)
    fun feature(
        dependenciesProvider: Provider<InitAuthDependencies>,
    ): Any = AuthFeatureFactory(dependenciesProvider)

    @Provides
    @IntoMap
    @FeatureKey(AuthFeature::class)
    fun navigationProvider(): FeatureNavigationProvider = AuthNavigationProvider()

    @Provides
    @IntoMap
    @FeatureKey(NfcFeature::class)
    fun nfcFeature(
        dependenciesProvider: Provider<NfcFeatureDependencies>,
    ): Any = NfcFeatureFactory(dependenciesProvider)
}

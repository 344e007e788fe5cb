package app.features

import com.yandex.pay.inapps.core.di.feature.FeatureFactory
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature
import com.yandex.pay.inapps.feature.nfc.api.NfcFeatureDependencies
import com.yandex.pay.inapps.feature.nfc.impl.internal.di.DaggerNfcFeatureComponent
import com.yandex.pay.inapps.feature.nfc.impl.internal.di.NfcFeatureComponent
import java.lang.ref.WeakReference
import javax.inject.Provider

/**
 * The NFC feature's factory, as AuthFeatureFactory: the component is shared with the scan screen
 * through the host's components store (weakly) and held here while this factory lives.
 */
internal class NfcFeatureFactory(
    private val dependenciesProvider: Provider<NfcFeatureDependencies>,
) : FeatureFactory {

    private var component: NfcFeatureComponent? = null

    override fun create(): NfcFeature = component?.getFeature() ?: createFeature()

    private fun createFeature(): NfcFeature {
        val dependencies = dependenciesProvider.get()
        val store = dependencies.nfcSdk.map
        val cached = (store[NfcFeature::class.java] as WeakReference<*>?)?.get() as? NfcFeatureComponent
        val nfcComponent = cached ?: DaggerNfcFeatureComponent.factory().createComponent(dependencies).also {
            store[NfcFeature::class.java] = WeakReference(it)
        }
        component = nfcComponent
        return nfcComponent.getFeature()
    }
}

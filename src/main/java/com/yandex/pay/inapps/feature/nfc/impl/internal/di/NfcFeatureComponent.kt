/*
 * Dagger component for the NFC feature, built from NfcFeatureDependencies and NfcFeatureModule and
 * scoped to NfcFeatureScope.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.di

import com.yandex.pay.inapps.core.di.feature.FeatureComponent
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature
import com.yandex.pay.inapps.feature.nfc.api.NfcFeatureDependencies
import com.yandex.pay.inapps.feature.nfc.impl.internal.presentation.NfcScannerViewModel
import dagger.Component

@Component(dependencies = [NfcFeatureDependencies::class], modules = [NfcFeatureModule::class])
@NfcFeatureScope
internal interface NfcFeatureComponent : FeatureComponent {

    /**
     * Both accessors draw from the same component instance, so scoped bindings such as the
     * NfcController are shared between the feature and the view model factory.
     */
    fun getFeature(): NfcFeature
    fun getScannerViewModelFactory(): NfcScannerViewModel.Factory

    @Component.Factory
    interface Factory {
        /**
         * Callers build the component through this factory and pass the external dependencies
         * once.
         */
        fun createComponent(
            dependencies: NfcFeatureDependencies
        ): NfcFeatureComponent
    }
}

/*
 * Implements NfcFeature by adding the NFC controller as an observer of a given lifecycle, so the
 * controller receives that lifecycle's events.
 */
package app.nfc

import androidx.lifecycle.Lifecycle
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature
import nfc.NfcController
import nfc.usecase.IsNfcSupportedUseCase

internal class NfcFeatureImpl(
    private val isNfcSupportedUseCase: IsNfcSupportedUseCase,
    private val nfcController: NfcController,
) : NfcFeature {

    override fun bindLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(nfcController)
    }

    companion object {
    }
}

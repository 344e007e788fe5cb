/*
 * Closed set of four scan states, each a stateless singleton object.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.tools

sealed interface NfcScanState {
    object NfcSuccessState : NfcScanState
    object NfcFailureState : NfcScanState
    object NfcScanningState : NfcScanState
    object NfcIdleState : NfcScanState
}

/*
 * Abstracts the check for whether the device has NFC hardware.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.tools.availability

interface INfcHardWareContract {
    fun isNfcHardwareAvailable(): Boolean
}

/*
 * Sends command bytes and returns the response bytes. Failures surface as CommunicationException.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.tools.ownimpl

import com.yandex.pay.inapps.feature.nfc.impl.internal.tools.ownimpl.exceptions.CommunicationException

interface IProvider {
    @Throws(CommunicationException::class)
    fun transceive(isoDepData: ByteArray): ByteArray
}

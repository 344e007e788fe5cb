package com.yandex.pay.inapps.feature.nfc.impl.internal.tools.ownimpl.exceptions

/**
 * A failed exchange with the card (IProvider.transceive).
 */
internal class CommunicationException(message: String?) : Exception(message)

/*
 * Exception that carries only a message and is visible only within this module.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.tools.ownimpl.exceptions

internal class TlvException(message: String) : Exception(message)

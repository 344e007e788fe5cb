/*
 * Holds a signature factory, a signature deserializer and a non-fatal exception logger.
 */
package ru.rustore.sdk.pay.internal

internal class SignatureHandler(
    private val signatureFactory: SignatureFactory,
    private val signatureDeserializer: SignatureDeserializer,
    private val nonFatalExceptionLogger: Logger2
)

/*
 * Wraps a purchase error handler as a zero-argument reference to its openOffer method; invoking it
 * calls openOffer on that handler and returns Unit.
 */
package ru.rustore.sdk.pay.internal

import kotlin.jvm.internal.FunctionReferenceImpl

class OpenOfferFunction(
    handler: PurchaseErrorHandler,
) : FunctionReferenceImpl(
    0,
    handler,
    PurchaseErrorHandler::class.java,
    "openOffer",
    "openOffer()V",
    0
), () -> Any? {
    override fun invoke(): Any? {
        (receiver as PurchaseErrorHandler).openOffer()
        return Unit
    }
}

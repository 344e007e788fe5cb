/*
 * Ignores its Unit argument and passes one fixed mobile-phone payment error message to
 * handleError.
 */
package ru.rustore.sdk.pay.internal

internal class MobilePhoneErrorHandler(private val logger: MobilePhonePaymentHandler) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        logger.handleError("Error occurred during payment by mobile phone account")
    }
}

package ru.rustore.sdk.pay.internal

/**
 * **Purpose:** Handle a successful payment and redirect to url.
 *
 * @param owner Owner of the handlers and the redirector.
 */
internal class PaymentSuccessAction(
    private val owner: ProductPurchaseErrorHandler
): (PaymentResult) -> Unit {
    /**
     * **Purpose:** Pass the payment details and status on and open the redirect url.
     */
    override fun invoke(payment: PaymentResult) {
        // Details and the Success status are delivered before the redirect URL is opened.
        owner.resultHandler.handle(payment.details)

        owner.statusHandler.handle(PaymentStatus.Success)

        owner.redirector.urlHandler.open(payment.redirectUrl)
    }
}

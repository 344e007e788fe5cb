/*
 * Handles a phone purchase by recording its purchase type through the owner's use case, sending a
 * Redirect screen event, then opening the purchase's payment URL with the router's navigator.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

internal class PurchaseWithPhoneHandler(
    private val owner: PurchaseFlowHandler
) : (PurchaseWithMobilePhone) -> Unit {
    override fun invoke(purchaseWithMobilePhone: PurchaseWithMobilePhone) {
        owner.setPaymentTypeAndPurchaseTypeUseCase.execute(purchaseWithMobilePhone.purchaseType)
        owner.screenEvents.send(PaymentScreenEvent.Redirect)
        val router = owner.router
        val redirectUrl: Url = purchaseWithMobilePhone.paymentUrl
        router.navigator.openUrl(redirectUrl)
    }
}

/*
 * Groups a checkout order id, a payment method and a list of discount slug strings.
 */
package app.session.params

import app.checkout.CheckoutOrderId
import merchant.MerchantInfo

public data class SessionBindingParams(
    val checkoutOrderId: CheckoutOrderId,
    val paymentMethod: MerchantInfo,
    val discountSlugList: List<String>,
)

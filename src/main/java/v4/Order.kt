package v4

import app.checkout.CheckoutOrderId
import app.settings.CurrencyCode
import checkout.Cart
import checkout.RequiredFields
import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.OrderId
import discount.Discounts
import merchant.MerchantInfo
import network.models.PaymentMethod

/**
 * An order as loaded by its payment URL: what it sells, in which currency, how it may be paid and
 * which discounts apply.
 */
data class Order(
    val allowedPaymentMethods: Set<MerchantInfo>,
    val excludedPaymentMethods: Set<MerchantInfo>,
    val cart: Cart,
    val checkoutOrderId: CheckoutOrderId,
    val currency: CurrencyCode,
    val discounts: Discounts?,
    val isAgreementWithOfferRequired: Boolean,
    val isPrepayment: Boolean,
    val metadata: Metadata?,
    val orderId: OrderId,
    val paymentMethod: PaymentMethod?,
    val isPublicConstructor: String?,
    val requiredFields: RequiredFields,
)

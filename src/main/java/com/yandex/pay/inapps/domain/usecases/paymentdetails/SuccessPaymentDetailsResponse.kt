/*
 * Loading payment details ends in one of two cases: Success, which carries the order, currency,
 * merchant name and cart plus an optional payment method and metadata, or EmptyPaymentDetails,
 * which carries no data. Because the type is sealed, a when over it needs no else branch.
 */
package com.yandex.pay.inapps.domain.usecases.paymentdetails

import app.settings.CurrencyCode
import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.OrderId
import checkout.Cart
import network.models.PaymentMethod

internal sealed interface SuccessPaymentDetailsResponse {

    data class Success(
        val orderId: OrderId,
        val currencyCode: CurrencyCode,
        val merchantName: String,
        val cart: Cart,
        val paymentMethod: PaymentMethod?,
        val isPrepayment: Boolean,
        val metadata: Metadata?,
    ) : SuccessPaymentDetailsResponse

    object EmptyPaymentDetails : SuccessPaymentDetailsResponse
}

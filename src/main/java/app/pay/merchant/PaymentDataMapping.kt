/*
 * Maps the in-app PaymentData to the API bolt PaymentData. Only PaymentUrlFlowData is handled: its
 * url is kept and any metadata is rewrapped.
 */
package app.pay.merchant

import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.bolt.PaymentData

fun com.yandex.pay.inapps.PaymentData.toApiPaymentData(): PaymentData = when (this) {
    is com.yandex.pay.inapps.PaymentData.PaymentUrlFlowData -> PaymentData.PaymentUrlFlowData(
        paymentUrl = paymentUrl,
        metadata = metadata?.let { Metadata(it.value) },
    )

    else -> {
        // Any other subtype throws IllegalStateException.
        error("Unknown PaymentData type")
    }
}

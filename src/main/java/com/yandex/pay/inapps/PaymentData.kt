package com.yandex.pay.inapps

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Payment method data for the selected payment method.
 */
interface PaymentData : Parcelable {

    /**
     * A payment flow that is driven by a payment URL.
     *
     * @property paymentUrl Link to the payment page.
     * @property metadata The optional information for the payment system.
     */
    @Parcelize
    data class PaymentUrlFlowData(
        val paymentUrl: String,
        val metadata: Metadata? = null
    ) : PaymentData
}

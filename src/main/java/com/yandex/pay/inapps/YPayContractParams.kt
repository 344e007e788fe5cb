package com.yandex.pay.inapps

import com.yandex.pay.inapps.base.api.bolt.PaymentData

/**
 * Input contract params.
 * Use this class when launching Yandex Pay by [YPayLauncher].
 *
 * @property paymentSession Object for interaction with Yandex Pay SDK.
 * @property paymentData Parameters for displaying the payment details of the selected payment method.
 * @see [YPayLauncher]
 */
internal data class YPayContractParams(
    val paymentSession: PaymentSession,
    val paymentData: PaymentData
)

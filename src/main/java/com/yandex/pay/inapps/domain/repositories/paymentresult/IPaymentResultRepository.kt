package com.yandex.pay.inapps.domain.repositories.paymentresult

import com.yandex.pay.inapps.YPayResult

/**
 * Stores the result of the payment.
 */
internal interface IPaymentResultRepository {
    /**
     * Clear YPayResult repository.
     */
    fun clear()

    /**
     * Set YPayResult repository value.
     */
    fun set(value: YPayResult)

    /**
     * Get YPayResult repository value.
     */
    fun get(): YPayResult?
}

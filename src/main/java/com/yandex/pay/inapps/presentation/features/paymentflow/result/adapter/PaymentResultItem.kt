/*
 * Sealed set of item kinds, so a when over them can be exhaustive: an empty placeholder, plus
 * Error and RepeatPayment, which share nullable title, subtitle and image IDs.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.result.adapter

internal sealed interface PaymentResultItem {

    object EmptyItem : PaymentResultItem

    data class Error(
        val titleTextId: Int?,
        val subtitleTextId: Int?,
        val imageId: Int?,
    ) : PaymentResultItem

    data class RepeatPayment(
        val titleTextId: Int?,
        val subtitleTextId: Int?,
        val imageId: Int?,
    ) : PaymentResultItem
}

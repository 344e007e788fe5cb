/*
 * Handles a Discount2 by doing nothing, for callers that require a consumer.
 */
package ru.rustore.sdk.pay.internal

internal object EmptyConsumer : (Discount2) -> Unit {
    override fun invoke(discount: Discount2) {}
}

/*
 * Wraps one payment repository in a read-only property so it can be passed along.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentRepositoryHolder(
    val repository: PaymentRepository,
)

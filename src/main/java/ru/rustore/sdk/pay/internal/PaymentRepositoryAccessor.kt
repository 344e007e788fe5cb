/*
 * Holds one payment repository reference and adds no behavior.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentRepositoryAccessor(
    val repository: PaymentRepository,
)

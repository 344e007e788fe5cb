package ru.rustore.sdk.pay.internal

/**
 * Holds the payment repository given at construction.
 */
class PaymentRepositoryHolder(
    val repository: PaymentRepository,
)

package ru.rustore.sdk.pay.internal

/**
 * A supplier that always returns the Anonymous settings instance given at construction.
 */
internal class ConstantProvider(
    private val value: PaymentSettings.Anonymous
) : () -> PaymentSettings.Anonymous {

    override fun invoke(): PaymentSettings.Anonymous = value
}

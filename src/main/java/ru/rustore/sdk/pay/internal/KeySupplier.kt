/*
 * Supplies the same signature key, fixed at construction, on every call.
 */
package ru.rustore.sdk.pay.internal

internal class KeySupplier(
    private val key: SignatureKey
) : () -> SignatureKey {

    override fun invoke() = key
}

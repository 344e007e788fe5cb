/*
 * Picks the first signature key whose id matches the given one, throwing IllegalStateException
 * when none matches.
 */
package ru.rustore.sdk.pay.internal

internal class SignatureKeyFinder(private val keyId: String) : (List<SignatureKey>) -> SignatureKey {

    override fun invoke(keys: List<SignatureKey>) = keys.find { it.keyId == keyId } ?: error(
        "Invalid signature. Not found key by id:$keyId"
    )
}

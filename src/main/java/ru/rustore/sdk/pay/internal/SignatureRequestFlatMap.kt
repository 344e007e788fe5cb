package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import java.security.Signature

/**
 * Prepares the check of [responseData] against the key found for the response: an RSA signature
 * over the response text, ready for verify.
 */
internal class SignatureRequestFlatMap(
    private val repository: SignatureRepository,
    private val responseData: String,
) : (KeyEntry) -> Single<Signature> {
    override fun invoke(entry: KeyEntry): Single<Signature> = Single.from {
        Signature.getInstance(ALGORITHM).apply {
            initVerify(PublicKeyParser.parsePublicKey(SignatureKey(entry.id, entry.value)))
            update(responseData.toByteArray(Charsets.UTF_8))
        }
    }

    private companion object {
        const val ALGORITHM = "SHA256withRSA"
    }
}

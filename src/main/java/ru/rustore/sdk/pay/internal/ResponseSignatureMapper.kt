/*
 * Checks the signature on a network response. It reads the signing key for the key id from
 * storage, passes it through a cache lookup and then a signature request step, and last maps the
 * result through a verifier that gets the signature, the response and the context.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map

internal class ResponseSignatureMapper(
    val repository: SignatureContext,
    val response: NetworkRequestResult,
) : (SignatureResult) -> Single<*> {
    override fun invoke(signature: SignatureResult): Single<*> {
        val responseRepository = repository.signatureRepository
        val responseKeyId = signature.keyId
        val responseSignature = signature.responseData
        val responseKeyStorage = responseRepository.keyStorage
        // A blank key id fails at once with IllegalStateException, before the key storage is
        // touched.
        check(responseKeyId.isNotBlank())
        val single = synchronized(responseKeyStorage) {
            val storageKeyValueGetter =
                StoredKeyReader(responseKeyStorage, responseKeyId)
            Single.from(storageKeyValueGetter).flatMap(
                CacheLookupFunction(responseKeyStorage, responseKeyId)
            )
        }
        // The request step gets only the signature's response data, while the verifier gets the
        // whole signature and the original network response.
        return single.flatMap(
            SignatureRequestFlatMap(
                responseRepository,
                responseSignature,
            )
        ).map(
            SignatureVerifier(signature, response, repository)
        )
    }
}

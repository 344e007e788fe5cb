/*
 * Verifies a Base64 server signature with a prepared java.security.Signature, returning the stored
 * response on success, else logging and throwing a signature exception.
 */
package ru.rustore.sdk.pay.internal

import android.util.Base64
import java.security.Signature
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class SignatureVerifier(
    private val signature: SignatureResponseDto,
    private val verifiedResult: HttpResponse,
    private val logHolder: SignatureContext,
) : (Signature) -> HttpResponse {

    /**
     * localSignature must already be initialized for verification and given the signed data.
     */
    override fun invoke(localSignature: Signature): HttpResponse = if (
        localSignature.verify(Base64.decode(signature.value.toByteArray(), Base64.DEFAULT))
    ) {
        verifiedResult
    } else {
        val exception = RuStorePaymentException.RuStorePaySignatureException()
        logHolder.nonFatalExceptionLogger.caughtException(exception)
        throw exception
    }
}
